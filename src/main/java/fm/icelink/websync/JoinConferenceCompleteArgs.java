/*
 * Arguments for the join complete callback, adding an isRejoin flag taken from the WebSync result.
 */
package fm.icelink.websync;

import app.chat.BaseCompleteArgs;

public class JoinConferenceCompleteArgs extends BaseCompleteArgs {
    boolean __isRejoin;

    public boolean getIsRejoin() {
        return __isRejoin;
    }
}
