/*
 * Takes string messages from ConsumerChain's invoke. A non-null message goes to the activity log.
 * A null message, unless the call is already accepted, disconnects and releases the call
 * controller and then runs acceptCallFor.
 */
package app.chat;

import com.welvebex.welvebex.activities.VoiceCallActivity;

public class CallStateMessageHandler extends ConsumerChain {

    final VoiceCallActivity activity;

    public CallStateMessageHandler(VoiceCallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void invoke(Object obj) {
        handleMessage((String) obj);
    }

    public void handleMessage(String msg) {
        if (msg != null) {
            activity.log(msg, new Object[0]);
        } else {
            // Exceptions from these steps are caught and dropped, so a failure stops the remaining
            // steps without notice.
            try {
                if (!VoiceCallActivity.isCallAccepted()) {
                    VoiceCallActivity.getCallController(activity).disconnect();
                    VoiceCallActivity.getCallController(activity).release();
                    VoiceCallActivity.acceptCallFor(activity);
                }
            }catch (Exception e){

            }
        }
    }
}
