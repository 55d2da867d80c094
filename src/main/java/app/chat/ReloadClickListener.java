/*
 * Dialog button handler that, for any button pressed, asks the group contacts fragment to run its
 * shareApp flow.
 */
package app.chat;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
    final GroupContactsFragment owner;

    ReloadClickListener(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        owner.shareApp();
    }
}
