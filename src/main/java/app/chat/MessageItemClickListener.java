/*
 * Item click handler for the group chat list. It closes an open drawer and, while an action mode
 * is active, passes the tapped row to the activity's selection count unless the row is a section
 * header.
 */
package app.chat;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final GroupChatActivity activity;

    public MessageItemClickListener(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {

        // hide the drawer if it is showing
        if (activity.drawer.isOpened()) {
            activity.drawer.close();
            // Unchecking the toggle keeps it in step with the closed drawer.
            activity.menuToggle.setChecked(false);
        }

        // The cursor only supplies a message count. Above 10 stored messages the adapter index is
        // position minus 1, otherwise position itself: a tap at 5 reads item 4 with 11 messages
        // and item 5 with 10.
        Cursor cursor = activity.chatDatabase.getMessagesCursor(activity.dialogsId, true);
        if (activity.actionMode != null) {
            if (cursor != null && cursor.getCount() > 10) {
                if (GroupChatActivity.messageAdapter.getItem(position - 1).getViewRowType() != ChatRowAdapter.RowType.SECTION_HEADER) {
                    GroupChatActivity.setSelectionCount(activity, position - 1);
                }
            } else {
                if (GroupChatActivity.messageAdapter.getItem(position).getViewRowType() != ChatRowAdapter.RowType.SECTION_HEADER) {
                    GroupChatActivity.setSelectionCount(activity, position);
                }
            }
        }
        // The cursor is closed even when no action mode is active.
        if (cursor != null) {
            cursor.close();
        }
    }
}
