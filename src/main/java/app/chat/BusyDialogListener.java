/*
 * Click handler for the busy dialog that CallStateReceiver shows. Any button press ends the call
 * of the receiver's activity through VoiceCallActivity.endCallFor.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.VoiceCallActivity;

class BusyDialogListener implements DialogInterface.OnClickListener {

    final CallStateReceiver receiver;

    BusyDialogListener(CallStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VoiceCallActivity.endCallFor(receiver.activity);
    }
}
