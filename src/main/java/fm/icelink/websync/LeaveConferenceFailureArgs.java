/*
 * Extends ErrorInfo with the conference channel, which the constructor leaves null until
 * same-package code assigns it.
 */
package fm.icelink.websync;

import app.chat.ErrorInfo;

public class LeaveConferenceFailureArgs extends ErrorInfo
{
    String __conferenceChannel;

    public String getConferenceChannel() {
        return __conferenceChannel;
    }

    public LeaveConferenceFailureArgs() {

    }
}
