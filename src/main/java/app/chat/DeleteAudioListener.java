/*
 * Handles the outcome of deleting one selected chat item during the chat action mode. onOpen only
 * shows a failure toast. onClose marks the status change, shows a success toast and deletes the
 * file at path. It then blanks the message's content in the chat database and in the in-memory
 * item, and refreshes the adapter. The item is found through selected.keyAt(position), so position
 * indexes the selection array, not messageList. The two one-character strings from decode are
 * written to both the database and the item, so the two stay in step.
 */
package app.chat;

import android.util.SparseBooleanArray;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class DeleteAudioListener implements OpenCloseCallback {

    /**
     * Selection state from the action mode; keyAt(position) maps this listener to exactly one
     * messageList index.
     */
    private final SparseBooleanArray selected;
    private final int position;
    /**
     * Path of the stored file that is deleted in onClose.
     */
    private final String path;
    final OneToOneChatActivity.ChatActionModeCallback owner;

    public DeleteAudioListener(OneToOneChatActivity.ChatActionModeCallback owner, SparseBooleanArray selected,
            int position, String path) {

        this.owner = owner;
        this.selected = selected;
        this.position = position;
        this.path = path;
    }

    @Override
    public void onOpen() {

        DialogUtils.showLongToast(OneToOneChatActivity.appContext,
                OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).getResources()
                        .getString(R.string.key_del_failed));

    }

    @Override
    public void onClose() {

        // The same messageList lookup is repeated in each step below, so the list must not change
        // between these calls or they would touch different messages.
        OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).handleStatusChange(
                OneToOneChatActivity.currentUserId,
                ((SenderImageItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                        .get(selected.keyAt(position))).getOwnerId());

        DialogUtils.showLongToast(OneToOneChatActivity.appContext,
                OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).getResources()
                        .getString(R.string.key_del_completed));
        // The return value of deleteFile is not used, so the database and item updates below run
        // whether or not the file was removed.
        App.getInstance().deleteFile(path);

        // Replaces the stored content with a single space plus two decoded one-character strings;
        // the same three values go to the in-memory item next so the list matches the database.
        OneToOneChatActivity.chatDatabase.updateMessageContent(String
                .valueOf(OneToOneChatActivity.currentUserId),
                ((SenderImageItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                        .get(selected.keyAt(position))).getOwnerId(), " ",
                decode((byte) -1, (byte) 0, (byte) 0).intern(), decode((byte) -1, (byte) 1, (byte) 0).intern());

        ((SenderImageItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                .get(selected.keyAt(position))).setKeys(" ",
                decode((byte) -1, (byte) 0, (byte) 0).intern(), decode((byte) -1, (byte) 1, (byte) 0).intern());

        // Redraws the whole list so the cleared item shows its new state.
        OneToOneChatActivity.chatAdapter.notifyDataSetChanged();

    }

    // Rebuilds a string constant from the key table.
    private static String decode(byte indexOffset, byte valueOffset, byte lengthFactor) {

        int value = valueOffset + 48;
        int pos = -1;
        int index = indexOffset + 4;
        // length is 1 - 4 * lengthFactor, so lengthFactor 0, as in both calls here, gives a
        // one-byte result and the loop returns on its first pass.
        int length = 1 - lengthFactor * 4;
        byte[] data = key;
        final byte[] result = new byte[length];
        int last = length - 1;

        if (data == null) {
            value = index + -value;
        }

        while (true) {
            pos++;
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0);
            }
            index++;
            // For longer results, each next byte is the previous value minus the next key byte.
            value += -data[index];
        }
    }

    private static final byte key[] = {24, -115, 56, 39};
    private static int seed = 134;
}
