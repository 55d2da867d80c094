/*
 * Handles the outcome of deleting one selected sent video in the chat action mode. onOpen shows a
 * failure toast. onClose reports a status change for the video's message id, toasts success and
 * deletes the file at path. It then updates the message in the database and on the SentVideoItem,
 * and refreshes the adapter. The item is found through selected.keyAt(position), so that index
 * must still match messageList when onClose runs.
 */
package app.chat;

import android.util.SparseBooleanArray;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class DeleteVideoListener implements OpenCloseCallback {

    private final SparseBooleanArray selected;
    private final int position;
    private final String path;
    /**
     * Action-mode callback giving access to the chat activity, its resources and messageList.
     */
    final OneToOneChatActivity.ChatActionModeCallback owner;

    public DeleteVideoListener(OneToOneChatActivity.ChatActionModeCallback owner, SparseBooleanArray selected,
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

        // getMessageId is the key used for both the status change and the database update.
        OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).handleStatusChange(
                OneToOneChatActivity.currentUserId,
                ((SentVideoItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                        .get(selected.keyAt(position))).getMessageId());

        DialogUtils.showLongToast(OneToOneChatActivity.appContext,
                OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).getResources()
                        .getString(R.string.key_del_completed));
        App.getInstance().deleteFile(path);
        // The database row receives the key_vid_deleted text as content, whereas the in-memory
        // item below receives a single space; both get the same two decoded strings.
        OneToOneChatActivity.chatDatabase.updateMessageContent(String.valueOf(
                OneToOneChatActivity.currentUserId),
                ((SentVideoItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                        .get(selected.keyAt(position))).getMessageId(),
                OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).getResources()
                        .getString(R.string.key_vid_deleted),
                decode(-1, (short) 0, (short) 1).intern(), decode(-1, (short) 0, (short) 0).intern());
        ((SentVideoItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                .get(selected.keyAt(position)))
                .setDeleteInfo(" ", decode(-1, (short) 0, (short) 1).intern(), decode(-1, (short) 0, (short) 0).intern());
        // Full refresh so the deleted video row is redrawn.
        OneToOneChatActivity.chatAdapter.notifyDataSetChanged();

    }

    // Rebuilds a string constant from the key table.
    private static String decode(int indexOffset, short lengthFactor, short valueOffset) {

        // length is 1 - 2 * lengthFactor; both calls pass 0, giving a one-byte string.
        int length = 1 - lengthFactor * 2;
        int index = indexOffset + 4;
        int pos = 0;
        int value = 49 - valueOffset;
        byte[] data = key;
        final byte[] result = new byte[length];

        if (data == null)
            value += -index;

        while (true) {

            result[pos++] = (byte) value;
            index++;

            // pos is already incremented, so the check against length ends the loop right after
            // the final byte is stored.
            if (pos == length)
                return new String(result, 0);

            // Only reached for results longer than one byte; each step subtracts the next key
            // byte.
            value += -data[index];

        }

    }

    private static final byte key[] = {50, -70, 117, 6};
    private static int seed = 231;
}
