/*
 * Arguments for the join failure callback, adding the conference channel and a rejoin flag filled
 * in by the join code.
 */
package fm.icelink.websync;

import app.chat.ErrorInfo;

public class JoinConferenceFailureArgs extends ErrorInfo {
    String __conferenceChannel;
    boolean __isRejoin;

    public String getConferenceChannel() {
        return __conferenceChannel;
    }

    public boolean getIsRejoin() {
        return __isRejoin;
    }
}
