/*
 * Runnable for an unanswered call. It always ends the call, and for the two outgoing call types it
 * also reports the call status and shows a not-answered dialog built from the activity's
 * displayName.
 */
package app.chat;

import android.app.Dialog;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.VoiceCallActivity;

public class CallNoAnswerTask implements Runnable {

    final VoiceCallActivity activity;


    public CallNoAnswerTask(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VoiceCallActivity.endCallFor(activity);
        // callType must be non-null here. Incoming calls end without any dialog.
        if (activity.callType.equals("outgoingvoicecall") || activity.callType.equals("outgoingvideocall")) {
            activity.reportCallStatus();
            String message = activity.displayName + " " + activity.getResources().getString(R.string.not_answer_message);

            // The dialog opens on App's current activity, which may differ from the call activity
            // being ended.
            Dialog dialog = DialogUtils.createMessageDialog(App.getInstance().getCurrentActivity(),
                    activity.getResources().getString(R.string.not_answer), message, new NoAnswerDialogListener(this));
            dialog.show();
            DialogUtils.applyDividerColor(activity, dialog);
        }
    }
}
