/*
 * Ignores the click. A dialog button given this listener therefore has no effect beyond the
 * dialog's own closing.
 */
package app.chat;

import android.content.DialogInterface;

// Empty click listener
class EmptyDialogListener implements DialogInterface.OnClickListener {
    final FriendsContactFragment fragment;

    EmptyDialogListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface d, int which) {}
}
