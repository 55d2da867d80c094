/*
 * Handles confirmation of leaving a group at a fixed list position. With the service bound, it
 * sends the other members and the group id to the service. It then deletes the group's badge
 * counter, row and message table, and removes the group from the shared map and the list before
 * refreshing the list and the unread count. With the service unbound it shows an error dialog and
 * changes nothing.
 */
package app.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

class LeaveGroupListener implements DialogInterface.OnClickListener {

    LeaveGroupListener(GroupContactsFragment caller, int position) {
        this.f = caller;
        this.position = position;
    }

    final GroupContactsFragment f;
    /**
     * Index into both the adapter and f.groups; it relies on the adapter showing groups in the
     * same order, not search results.
     */
    private final int position;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (MainActivity.getInstance().isServiceBound()) {
            f.memberList = ((ChatGroup) f.adapter.getItem(position)).getMemberNames();
            // Splits on commas together with any spaces around them; "alice , bob,me" gives
            // [alice, bob, me].
            f.selectedMembers = new ArrayList<String>(Arrays.asList(f.memberList.split("\\s*,\\s*")));
            // Drops the user's own key so only the other members are notified; only the first
            // equal entry is removed.
            f.selectedMembers.remove(f.userSession.getTableKeyI());
            f.memberList = f.selectedMembers.toString();
            // List.toString gives "[alice, bob]", and cutting the first and last characters leaves
            // "alice, bob".
            f.memberList = f.memberList.substring(1, f.memberList.length() - 1);
            // Joins the members with a quote-comma-quote separator, giving alice","bob with the
            // outer quotes left to the URL builder.
            String stampedMembers = TextUtils.join("\",\"", f.selectedMembers.toArray(new String[f.selectedMembers.size()]));
            MainActivity.getInstance().sendToService(1, MessageUrlBuilder
                    .buildEncodedUrlWithStamp(f.memberList, ((ChatGroup) f.adapter.getItem(position)).getDialogId(), f.userSession.getTableKeyH(), stampedMembers));

            // The badge counter is deleted only when a row for this dialog exists.
            Cursor badgeCounterCursor = f.groupDb.getBadgeCounterById(((ChatGroup) f.adapter.getItem(position)).getDialogId());
            if (badgeCounterCursor.getCount() != 0) {
                f.groupDb.deleteBadgeCounter(((ChatGroup) f.adapter.getItem(position)).getDialogId());
            }
            badgeCounterCursor.close();

            f.groupDb.deleteGroup(((ChatGroup) f.adapter.getItem(position)).getDialogId());
            f.groupDb.dropMessageTable(((ChatGroup) f.adapter.getItem(position)).getDialogId());
            App.getInstance().getOutgoingMessages().remove(((ChatGroup) f.adapter.getItem(position)).getDialogId());
            f.groupsById = App.getInstance().getOutgoingMessages();

            // The list entry is removed last, after every lookup through the adapter at this
            // position is done.
            f.groups.remove(position);

            f.refreshAdapter();
            // Starts MainActivity's unread-count task on the fragment's mainActivity field.
            f.mainActivity.new UnreadCountTask().execute(new Integer[0]);
        } else {
            // Reports that there is no connection; the dialog's OK button runs a listener that
            // does nothing.
            final Dialog dialog1 = DialogUtils.createSingleButtonDialog(f.getActivity(), R.string.error, R.string.nointernetconnection, R.string.dlg_ok, new NoOpClickListener(this));
            dialog1.show();
            DialogUtils.applyDividerColor(f.getActivity(), dialog1);
        }

    }

}
