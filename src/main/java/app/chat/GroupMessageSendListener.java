/*
 * Emoji picker handler for the group chat screen. Picks from the People category are inserted into
 * the message field. Any other pick is sent at once as its own message, but only while the main
 * screen's service is bound. Sending stores the message if the group dialog exists, adds it to the
 * adapter as the user's own message, passes a URL built from it to the service when the group has
 * members, and then updates the app's outgoing message records. Each step reaches the owning
 * activity through AttachmentClickListener.getOwner on the stored holder.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupMessageSendListener implements EmojiconGridView.OnEmojiconClickedListener {
    /**
     * Byte table read by decodeString; some call sites also build decoder arguments from it, such
     * as the negated entry at index 10.
     */
    private static final byte[] encodedBytes = {
            43, 31, -48, 67, 12, 12, 12, -64, 44, 12, -20, 67, 12, -16,
            12, -2, 63, 12, -39, 69, 12, -71, 70, 12, 12};
    private static int seed = 206;
    final GroupChatActivity.AttachmentClickListener chatHolder;

    public GroupMessageSendListener(GroupChatActivity.AttachmentClickListener chatHolder) {
        this.chatHolder = chatHolder;
    }

    @Override
    public void onEmojiconClicked(String emojiName, String category, Emoji emoji) {
        // category picks the path, so it must not be null.
        if (category.equals("People")) {
            EmojiPopup.insertEmoji(GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).messageInput, emoji);
        } else {
            if (MainActivity.getInstance().isServiceBound()) {
                // Read once, so the stored and displayed copies share one timestamp; the service
                // payload below formats a fresh Date instead.
                long currentTime = ChatDateUtils.parseDate(ChatDateUtils.currentDateTime());
                // The same short id goes to the database, the adapter item and the service URL,
                // which ties the three copies together.
                String uniqueMessageId = AppUtils.randomShortId();

                // Storing needs an existing group dialog; without one the message is still shown
                // and can still be sent.
                if (GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).chatDatabase.hasDialog(
                        GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).dialogsId, true)) {
                    GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).chatDatabase.storeGroupMessage(
                            uniqueMessageId,
                            GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).userSession.getUserId(),
                            emojiName,
                            GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).dialogsId,
                            ChatDateUtils.formatLongTime(currentTime),
                            " ",
                            "false",
                            category,
                            decodeString((byte) (seed & 376), (byte) 1, (byte) (-encodedBytes[10])).intern(),
                            decodeString(73, (byte) 1, (byte) (-encodedBytes[10])).intern(),
                            decodeString(73, (byte) 1, (byte) (-encodedBytes[10])).intern(),
                            ChatConstants.mediaTypeKey,
                            "",
                            GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).dialogsId,
                            ChatConstants.messageStatusKey
                    );
                }
                // Added as an outgoing item, labelled with the local key_me string and the user's
                // avatar path, with the group's member ids attached.
                GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(
                        GroupChatActivity.AttachmentClickListener.getOwner(chatHolder), uniqueMessageId, emojiName,
                        GroupChatActivity.appContext.getResources().getString(R.string.key_me),
                        ChatDateUtils.formatTimestamp(currentTime),
                        true,
                        ChatDateUtils.formatLongDate(currentTime),
                        ImageUtils.wrapPath(GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).userSession.getUserId()), category,
                        GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).dialogsId,
                        GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).userSession.getUserId(),
                        decodeString(73, (byte) 1, (byte) (-encodedBytes[10])).intern(),
                        decodeString(73, (byte) 1, (byte) (-encodedBytes[10])).intern(),
                        ChatConstants.mediaTypeKey,
                        GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).memberIds,
                        ""),
                        "",
                        "");

                // With no member ids nothing goes to the service, although the message is already
                // shown and possibly stored.
                if (GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).memberIds.size() > 0) {

                    Date localDeliveryDate = new Date();

                    // The delivery time is formatted with a pattern from decodeString. It is then
                    // packed into the URL with the category, id, emoji name, dialog id and joined
                    // member ids.
                    String groupMessageUrl = MessageUrlBuilder.buildSoundEffectUrlWithPayload(
                            category,
                            uniqueMessageId,
                            new SimpleDateFormat(decodeString((byte) 0, (byte) 0, -1).intern()).format(localDeliveryDate.getTime()),
                            emojiName,
                            GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).dialogsId,
                            GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).memberIdsJoined);

                    MainActivity.getInstance().sendToService(1, groupMessageUrl);
                }

                // Bound state is checked again before the outgoing message records are updated
                // under the groupdialog_id key.
                if (MainActivity.getInstance().isServiceBound()) {
                    //update outgoing messages
                    App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(),
                            GroupChatActivity.AttachmentClickListener.getOwner(chatHolder).dialogsId, "groupdialog_id", true);
                }
            }
        }
    }

    /**
     * Builds a string whose first byte is 121 - valueSeed. Each later byte adds the next table
     * entry minus 12. index is incremented before each write, so the first entry read is at
     * indexSeed + 5.
     */
    @SuppressWarnings("unused")
    private static String decodeString(int valueSeed, byte lengthSeed, int indexSeed) {
        byte[] data = encodedBytes;
        // lengthSeed 1 gives a one-byte buffer and 0 gives 22 bytes; any larger value makes the
        // size negative and throws.
        byte[] result = new byte[22 - lengthSeed * 21];
        int value = 121 - valueSeed;
        int index = indexSeed + 4;
        int position = 0;
        if (data == null) {
            value = (value + index) - 12;
        }
        while (true) {
            index++;
            result[position] = (byte) value;
            int next = position + 1;
            if (next == result.length) {
                // Each byte becomes one char, because the constructor's high byte is 0.
                return new String(result, 0);
            }
            position = next;
            value = (value + data[index]) - 12;
        }
    }
}
