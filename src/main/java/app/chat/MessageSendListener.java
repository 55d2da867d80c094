/*
 * Handles taps in the emoji and sticker grid of the one-to-one chat. A tap from the People
 * category inserts the emoji into the message box. Any other tag is sent as a sticker: a short id
 * and a formatted send time are created, and the message is stored in the chat database and added
 * to the on-screen list. Its URL is then passed to the service. If the service is bound, the read
 * and incoming message sets are updated for the current user, and a CheckDelivered is started for
 * the new id.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.OneToOneChatActivity;
import com.welvebex.welvebex.messages.CheckDelivered;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageSendListener implements EmojiconGridView.OnEmojiconClickedListener {

    final OneToOneChatActivity.AttachmentClickListener host;

    public MessageSendListener(OneToOneChatActivity.AttachmentClickListener host) {

        this.host = host;
    }

    @Override
    public void onEmojiconClicked(String sStickerId, String sHashStickerTag, Emoji emojicon) {

        // Only the exact tag People counts as an emoji; every other tag, including an empty one,
        // goes down the sticker path, and a null tag would throw here.
        if (sHashStickerTag.equals("People")) {

            EmojiPopup.insertEmoji(OneToOneChatActivity.AttachmentClickListener.getOuterActivity(host).messageInput,
                    emojicon);
        }
        else {
            final String sMessageId = AppUtils.randomShortId();
            final Date currentDate = new Date();
            byte lengthFlag;
            byte offsetFlag;
            // seed is 127, so lengthFlag is 127 & 1 = 1, offsetFlag is 0 and the third argument is
            // 1, making the call decode(1, 0, 1), which builds a 22-byte pattern.
            final SimpleDateFormat sourceDateFormat = new SimpleDateFormat(decode(lengthFlag = (byte) (seed & 1),
                    offsetFlag = (byte) (lengthFlag - 1), (byte) (offsetFlag + 1)).intern());
            final String sSendTime = sourceDateFormat.format(Long.valueOf(currentDate.getTime()));
            // sMessageId and sSendTime are reused for the database row, the list row and the URL
            // so all three describe one message; each decode(0, 1, 0) yields a one-byte string,
            // since length is 22 - 21.
            OneToOneChatActivity.chatDatabase.insertMessageIntoTable(String
                    .valueOf(OneToOneChatActivity.currentUserId), sMessageId, OneToOneChatActivity.userPrefs.getSessionKey(),
                    String.valueOf(OneToOneChatActivity.currentUserId), sStickerId, sHashStickerTag, ChatConstants.readStateKey,
                    decode((byte) 0, (byte) 1, 0).intern(), "USER_" + String.valueOf(OneToOneChatActivity.currentUserId),
                    sSendTime, null, ChatConstants.senderKey, decode((byte) 0, (byte) 1, 0).intern(), decode(
                            (byte) 0, (byte) 1, 0).intern(), decode((byte) 0, (byte) 1, 0).intern());
            OneToOneChatActivity.addMessage(new StickerRow(sStickerId, sMessageId, ChatConstants.readStateKey, sSendTime,
                    OneToOneChatActivity.appContext, sHashStickerTag), "", "");
            final String sStickerUrl = MessageUrlBuilder.buildSoundEffectUrl(sMessageId, sSendTime, sStickerId,
                    String.valueOf(OneToOneChatActivity.currentUserId), sHashStickerTag);
            // Runs before and regardless of the isServiceBound check below.
            MainActivity.getInstance().sendToService(1, sStickerUrl);

            if (MainActivity.getInstance().isServiceBound()) {
                // Only when bound are the read and incoming sets updated for the current user
                // under sender_id.
                App.getInstance().updateMessageContent(App.getInstance().getReadMessages(), String.valueOf
                        (OneToOneChatActivity.currentUserId), "sender_id", false);
                App.getInstance().updateMessageContent(App.getInstance().getIncomingMessages(), String.valueOf(
                        OneToOneChatActivity.currentUserId), "sender_id", false);
            }

            // Starts delivery tracking for the new message id with an empty second argument.
            new CheckDelivered(OneToOneChatActivity.activity, sMessageId, "", String.valueOf(OneToOneChatActivity.currentUserId));

        }

    }

    // Rebuilds a string constant from the key table.
    private static String decode(byte indexFactor, byte lengthFactor, int valueFactor) {

        // lengthFactor 1 gives length 1 and 0 gives 22; with indexFactor 1, index starts at 3 and
        // is incremented before each read, so a 22-byte result reads key[4] through key[24], the
        // last slot of the 25-byte table.
        int length = 22 - lengthFactor * 21;
        int pos = 0;
        int value = valueFactor * 73 + 48;
        byte[] data = key;
        int index = 24 - indexFactor * 21;
        final byte[] result = new byte[length];

        if (data == null)
            value = length + -index - 12;

        while (true) {

            result[pos++] = (byte) value;

            if (pos == length)
                return new String(result, 0);

            index++;
            // Each step subtracts the next key byte and a further 12 from the previous byte value.
            value = value + -data[index] - 12;

        }

    }

    private static int seed = 127;
    private final static byte key[] = {9, -19, -13, 7, -12, -12, -12, 64, -44, -12, 20, -67, -12, 16, -12, 2, -63, -12, 39,
            -69, -12, 71, -70, -12, -12};

}
