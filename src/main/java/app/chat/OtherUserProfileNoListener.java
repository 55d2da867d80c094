/*
 * Negative button of a dialog on the other-user profile screen; it cancels the dialog and does
 * nothing else.
 */
package app.chat;

import android.content.DialogInterface;

class OtherUserProfileNoListener implements DialogInterface.OnClickListener {

    OtherUserProfileNoListener(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
