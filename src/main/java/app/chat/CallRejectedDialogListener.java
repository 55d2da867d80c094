/*
 * Button handler for the call-rejected dialog. onClick takes no action because CallStateReceiver
 * has already ended the call before showing the dialog.
 */
package app.chat;

import android.content.DialogInterface;

class CallRejectedDialogListener implements DialogInterface.OnClickListener {

    final CallStateReceiver receiver;

    CallRejectedDialogListener(CallStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
