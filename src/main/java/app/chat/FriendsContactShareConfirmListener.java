/*
 * Starts the fragment's app-sharing flow when the dialog button it is attached to is pressed; the
 * button index passed in is ignored.
 */
package app.chat;

import android.content.DialogInterface;

// Confirm click listener
class FriendsContactShareConfirmListener implements DialogInterface.OnClickListener {
    final FriendsContactFragment fragment;

    FriendsContactShareConfirmListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        fragment.shareApp();
    }
}
