/*
 * Dialog button handler for the group members screen with an empty body; the stored fragment is
 * never read.
 */
package app.chat;

import android.content.DialogInterface;

class IgnoreDialogClickListener implements DialogInterface.OnClickListener {

    IgnoreDialogClickListener(GroupMembersFragment fragment) {
        this.owner = fragment;
    }
    final GroupMembersFragment owner;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
