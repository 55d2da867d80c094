/*
 * Cancel button of a check-in dialog: a click cancels the dialog given at construction and leaves
 * the callback untouched.
 */
package app.chat;

import android.app.Dialog;
import android.view.View;

class CheckinCancelClickListener implements View.OnClickListener {

    CheckinCancelClickListener(CheckinStatusCallback callback, Dialog dialog4) {
        this.owner = callback;
        this.dialog = dialog4;
    }
    final CheckinStatusCallback owner;
    private final Dialog dialog;
    @Override
    public void onClick(View v) {
        dialog.cancel();

    }

}
