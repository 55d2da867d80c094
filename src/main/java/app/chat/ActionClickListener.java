/*
 * Carries out an action chosen before a confirmation dialog opens, for one contact row that the
 * fragment's adapter identifies by position. For "actiondelete" it removes the user, the user's
 * flag, dialog and stored messages, and the read-state entry. It then drops the row from the
 * fragment's contacts, moves the user between two group-member sets, refreshes the list and starts
 * an unread-count task on the main activity. For "actionchatintent" it opens the chat with the
 * forwarded message from the fragment arguments and zeroes the row's unread counters. Any other
 * action string does nothing.
 */
package app.chat;

import android.content.DialogInterface;
import android.database.Cursor;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;

/**
 * The position and user id are fixed when the listener is built, so the adapter must still hold
 * the same row at that position when the dialog is clicked.
 */
class ActionClickListener implements DialogInterface.OnClickListener {
    final FriendsContactFragment fragment;
    private final String userId;
    private final String action;
    private final int position;
    ActionClickListener(FriendsContactFragment fragment, String action, String userId, int position) {
        this.fragment = fragment;
        this.action = action;
        this.userId = userId;
        this.position = position;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The user id is passed to Integer.parseInt, so it must be a decimal integer string or a
        // NumberFormatException is thrown.
        if (action.equals("actiondelete")) {
            fragment.database.removeUser(Integer.parseInt(userId));
            fragment.database.setFlag(ChatConstants.userKey(userId), false);
            fragment.database.deleteDialog(((ChatGroup) fragment.adapter.getItem(position)).getDialogId());
            fragment.deleteConversation(Integer.parseInt(((ChatGroup) fragment.adapter.getItem(position)).getDialogId()));
            Cursor cursor = fragment.database.queryDialog(((ChatGroup) fragment.adapter.getItem(position)).getDialogId());
            // Stored messages are cleared only when the dialog query returns at least one row, and
            // the cursor is closed on both paths.
            if (cursor.getCount() != 0) {
                fragment.database.clearMessages(((ChatGroup) fragment.adapter.getItem(position)).getDialogId());
            }
            cursor.close();
            App.getInstance().getReadMessages().remove(((ChatGroup) fragment.adapter.getItem(position)).getDialogId());
            // The fragment's contact map is re-read from the app after the removal, so it no
            // longer holds this dialog id.
            fragment.contactMap = App.getInstance().getReadMessages();
            // Every adapter lookup by position in this branch happens before this removal from the
            // contact list.
            fragment.contacts.remove(position);

            // The user leaves the set keyed by buildKey(-1, 0, 0) and joins the one keyed by
            // buildKey(-1, 1, 0); the two keys differ only in the multi argument, and intern makes
            // equal keys share one String instance.
            App.getInstance().removeGroupMember(buildKey(-1, (byte)0, (short)0).intern(), userId);
            App.getInstance().addGroupMember(buildKey(-1, (byte)1, (short)0).intern(), userId);
            fragment.refreshAdapter();
            fragment.updateEmptyState();

            MainActivity mainActivity = MainActivity.getInstance();
            MainActivity.UnreadCountTask task = mainActivity.new UnreadCountTask();
            // The unread-count task runs with no parameters, which is why an empty Integer array
            // is passed.
            task.execute(new Integer[0]);
            
        } else if (action.equals("actionchatintent")) {
            fragment.openChat(Integer.parseInt(userId), fragment.getArguments().getString("ForwordMessage"));
            ((ChatGroup) fragment.adapter.getItem(position)).setUnreadCount(0);
            if (App.getInstance().getIncomingMessages().containsKey(((ChatGroup) fragment.adapter
                    .getItem(position))
                    .getDialogId()))
                ((ListItem) App.getInstance()
                        .getIncomingMessages().get(((ChatGroup) fragment.adapter
                        .getItem(position)).getDialogId())).setUnreadCount(0);
        }
    }
    private static final byte[] key = new byte[] {122, -32, -57, 79};
    private static int seed = 59;
    /**
     * Builds a string of minus * 2 + 1 characters. The first character is multi + 49, and each
     * later one adds the next key byte to the previous value. With minus = 0, as in both calls
     * here, the length is 1, so the method returns after writing one character and never reads the
     * key table.
     */
    private static String buildKey(int plus, byte multi, short minus) {
        byte[] keyBytes = key;
        int current = multi + 49;
        int i = plus + 4;
        int length = (minus * 2) + 1;
        int index = -1;
        byte[] bytes = new byte[length];
        int last = length - 1;
        if (keyBytes == null) {
            current = i + current;
        }
        while (true) {
            index++;
            i++;
            bytes[index] = (byte) current;
            if (index == last) {
                return new String(bytes, 0);
            }
            current += keyBytes[i];
        }
    }
}
