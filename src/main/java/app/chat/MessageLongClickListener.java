/*
 * Long-press handler for the group chat list. It closes an open drawer, then adds the pressed row
 * to the activity's selection only if the row is a group chat message sent by the current user
 * whose deleted flag equals a string built by decodeString. As in the click handler, the adapter
 * index is the position minus one when more than 10 messages are stored.
 */
package app.chat;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class MessageLongClickListener implements AdapterView.OnItemLongClickListener {
    final GroupChatActivity activity;
    /**
     * Byte table walked by decodeString to build its result.
     */
    private static final byte[] encodedBytes = {9, 120, -113, -8};
    private static int seed = 32;

    public MessageLongClickListener(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, final long id) {

        if (activity.drawer.isOpened()) {
            activity.drawer.close();
            activity.menuToggle.setChecked(false);
        }

        // Only the count matters: above 10 stored messages, position p reads adapter item p - 1,
        // so position 3 reads item 2.
        Cursor cursor = activity.chatDatabase.getMessagesCursor(activity.dialogsId, true);
        if (cursor != null && cursor.getCount() > 10) {
            if (GroupChatActivity.messageAdapter.getItem(position - 1).getViewRowType()
                    != ChatRowAdapter.RowType.SECTION_HEADER) {
                // All three must hold: the message type equals the group chat key, the sender is
                // the logged-in user, and the deleted flag equals the decoded string.
                if (GroupChatActivity.messageAdapter.getItem(position - 1).getMessageType()
                        .equals(ChatConstants.groupChatMessageKey) &&
                        GroupChatActivity.messageAdapter.getItem(position - 1).getSenderId()
                                .equals(activity.userSession.getUserId()) &&
                        GroupChatActivity.messageAdapter.getItem(position - 1).getIsDeleted()
                                .equals(decodeString((byte) 0, (byte) 0, (short) 0).intern())) {
                    GroupChatActivity.setSelectionCount(activity, position - 1);
                }
            }

        } else {
            if (GroupChatActivity.messageAdapter.getItem(position).getViewRowType()
                    != ChatRowAdapter.RowType.SECTION_HEADER) {
                if (GroupChatActivity.messageAdapter.getItem(position).getMessageType()
                        .equals(ChatConstants.groupChatMessageKey)
                        && GroupChatActivity.messageAdapter.getItem(position).getSenderId()
                        .equals(activity.userSession.getUserId()) &&
                        GroupChatActivity.messageAdapter.getItem(position).getIsDeleted()
                                .equals(decodeString((byte) 0, (byte) 0, (short) 0).intern())) {
                    GroupChatActivity.setSelectionCount(activity, position);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Returning true consumes the long press even when nothing was selected.
        return true;
    }

    /**
     * Builds 1 - 3*lengthSeed bytes. The first byte is 48 - 2*valueSeed, and each later byte adds
     * the next table entry, starting at index 4 + 2*indexSeed.
     */
    @SuppressWarnings("unused")
    private static String decodeString(byte lengthSeed, byte indexSeed, short valueSeed) {
        int value = 48 - valueSeed * 2;
        int length = 1 - lengthSeed * 3;
        int index = 4 + indexSeed * 2;
        byte[] data = encodedBytes;
        byte[] result = new byte[length];
        int last = length - 1;
        int position = 0;
        if (data == null) {
            index++;
            value += last;
        }
        while (true) {
            result[position] = (byte) value;
            // A slot is written before this check, so a result of n bytes reads n - 1 table
            // entries.
            if (position == last) {
                return new String(result, 0);
            }
            position++;
            short step = data[index];
            index++;
            value += step;
        }
    }
}
