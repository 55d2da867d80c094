/*
 * Dialog button handler for the group contacts fragment that does nothing when clicked; it keeps
 * the fragment reference given at construction.
 */
package app.chat;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final GroupContactsFragment owner;

    NoOpDialogListener(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
