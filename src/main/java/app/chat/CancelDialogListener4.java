/*
 * Dialog button handler for the other-user profile screen that just cancels the dialog it was
 * clicked in; the stored fragment is never used.
 */
package app.chat;

import android.content.DialogInterface;

class CancelDialogListener4 implements DialogInterface.OnClickListener {

    CancelDialogListener4(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
