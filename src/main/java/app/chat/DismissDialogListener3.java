package app.chat;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener {

    DismissDialogListener3(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog; the owner is never used.
        dialog.cancel();
    }

}
