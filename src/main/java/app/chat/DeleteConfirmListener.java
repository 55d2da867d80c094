/*
 * Confirms the deletion of one group. On click it dismisses the dialog, clears the group's
 * messages and its record, and drops its entry from the app-wide outgoing-messages map. It then
 * removes any stored members, takes the list item out of the fragment and refreshes the adapter.
 */
package app.chat;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;

import com.welvebex.welvebex.App;

class DeleteConfirmListener implements View.OnClickListener {
    final GroupContactsFragment owner;
    private final AlertDialog dialog;
    private final String item;
    private final ListItem item2;

    DeleteConfirmListener(GroupContactsFragment owner, AlertDialog dialog, String item, ListItem item2) {

        this.owner = owner;
        this.dialog = dialog;
        this.item = item;
        this.item2 = item2;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
        owner.groupDb.clearGroupMessages(item);
        owner.groupDb.deleteGroup(item);
        App.getInstance().getOutgoingMessages().remove(item);
        // The fragment's map reference is reassigned from the app after the removal.
        owner.groupsById = App.getInstance().getOutgoingMessages();
        // Members are deleted only when the query returns at least one row; the cursor is closed
        // either way.
        Cursor query = owner.groupDb.queryGroupMembers(item);
        if (query.getCount() != 0)
        {
            owner.groupDb.deleteGroupMembers(item);
        }
        query.close();
        owner.groups.remove(item2);
        owner.refreshAdapter();
        // Two background count tasks are restarted after the list changes: one from the friends
        // tab and one bound to the owning activity instance.
        new FriendsTabFragment.UnreadCountTask().execute();
        owner.mainActivity.new UnreadCountTask().execute(new Integer[0]);


    }
}
