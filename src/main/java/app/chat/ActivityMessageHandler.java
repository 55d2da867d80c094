/*
 * Passes each string message from ConsumerChain's invoke to the call activity's log with no format
 * arguments. Null messages are dropped, and a non-String argument fails the cast in invoke.
 */
package app.chat;

import com.welvebex.welvebex.activities.VoiceCallActivity;

public class ActivityMessageHandler extends ConsumerChain {

    final VoiceCallActivity activity;

    public ActivityMessageHandler(VoiceCallActivity activity) {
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
        }
    }
}
