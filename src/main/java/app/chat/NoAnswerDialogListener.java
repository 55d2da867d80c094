/*
 * Button handler for CallNoAnswerTask's dialog. onClick does nothing, since the call has already
 * ended before the dialog appears.
 */
package app.chat;

import android.content.DialogInterface;

class NoAnswerDialogListener implements DialogInterface.OnClickListener {

    final CallNoAnswerTask task;

    NoAnswerDialogListener(CallNoAnswerTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
