/*
 * Closes the clicked dialog with cancel, whatever button was pressed; this also triggers any
 * cancel listener set on that dialog.
 */
package app.chat;

import android.content.DialogInterface;

// Dismiss click listener
class DismissClickListener implements DialogInterface.OnClickListener {
    final FriendsContactFragment fragment;

    DismissClickListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.cancel();
    }
}
