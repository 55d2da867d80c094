/*
 * Handles the outcome of deleting one selected voice item in the chat action mode. onOpen shows a
 * failure toast. onClose does the following in order: it reports a status change for the item's
 * chat id, toasts success and deletes the file at path. It then overwrites the item's content with
 * a space and two decoded strings, both in the chat database and on the VoiceSenderItem itself,
 * and finally refreshes the adapter. The message is located with selected.keyAt(position), so the
 * selection must still line up with messageList when onClose runs.
 */
package app.chat;

import android.util.SparseBooleanArray;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class DeleteMediaListener implements OpenCloseCallback {

    private final SparseBooleanArray selected;
    private final int position;
    private final String path;
    /**
     * Action-mode callback whose outer activity supplies resources, messageList and
     * handleStatusChange.
     */
    final OneToOneChatActivity.ChatActionModeCallback owner;

    public DeleteMediaListener(OneToOneChatActivity.ChatActionModeCallback owner, SparseBooleanArray selected,
            int position, String path) {

        this.owner = owner;
        this.selected = selected;
        this.position = position;
        this.path = path;
    }

    @Override
    public void onOpen() {

        DialogUtils.showLongToast(OneToOneChatActivity.appContext, OneToOneChatActivity.ChatActionModeCallback
                .getOuterActivity(owner).getResources().getString(R.string.key_del_failed));

    }

    @Override
    public void onClose() {

        // getChatId is the id used for both the status change and the database update below, so
        // both address the same row.
        OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).handleStatusChange(
                OneToOneChatActivity.currentUserId,
                ((VoiceSenderItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                        .get(selected.keyAt(position))).getChatId());

        DialogUtils.showLongToast(OneToOneChatActivity.appContext,
                OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).getResources()
                        .getString(R.string.key_del_completed));
        App.getInstance().deleteFile(path);
        // The database and the item receive the same three values in the same order, keeping the
        // stored and displayed message consistent.
        OneToOneChatActivity.chatDatabase.updateMessageContent(String.valueOf(
                OneToOneChatActivity.currentUserId),
                ((VoiceSenderItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                        .get(selected.keyAt(position))).getChatId(), " ",
                decode((byte) 0, (byte) 1, (byte) 0).intern(), decode((byte) 0, (byte) 0, (byte) 0).intern());
        ((VoiceSenderItem) OneToOneChatActivity.ChatActionModeCallback.getOuterActivity(owner).messageList
                .get(selected.keyAt(position))).updateMessage(" ",
                decode((byte) 0, (byte) 1, (byte) 0).intern(), decode((byte) 0, (byte) 0, (byte) 0).intern());
        // Full refresh so the cleared voice item is redrawn.
        OneToOneChatActivity.chatAdapter.notifyDataSetChanged();

    }

    // Rebuilds a string constant from the key table.
    private static String decode(byte lengthFactor, byte valueOffset, byte indexOffset) {

        byte[] data = key;
        // lengthFactor 0 in both calls gives length 0 * 4 + 1 = 1, so one byte is written and the
        // loop exits before key is read.
        int length = lengthFactor * 4 + 1;
        int pos = 0;
        int value = 49 - valueOffset;
        int index = 4 - indexOffset * 3;
        final byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = index + -value;
            index++;
        }
        while (true) {
            result[pos] = (byte) value;
            // The post-increment compares the old pos with last, so the return happens right after
            // the final slot is filled.
            if (pos++ == last) {
                return new String(result, 0);
            }
            // Further bytes, when length is above 1, subtract successive key bytes from the
            // running value.
            value += -data[index];
            index++;
        }
    }

    private static final byte key[] = {17, -40, 48, -42};
    private static int seed = 172;
}
