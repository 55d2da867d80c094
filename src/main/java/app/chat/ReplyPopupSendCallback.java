/*
 * Handles a pick in the reply popup's emoji grid. A "People" emoji is inserted into the message
 * box, and any other pick is sent at once as a message of that type. For a group thread
 * (messageIds set), it stores a group message when the group is known, sends a URL built from the
 * payload through MainActivity's service and closes the popup. For a one-to-one chat, it stores
 * the message, starts a chat session through App, creates CheckDelivered and closes the popup.
 * Both send paths run only when ChatService.isSupported().
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.ImmediateReplyPopup;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.messages.CheckDelivered;
import com.welvebex.welvebex.services.ChatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ReplyPopupSendCallback implements EmojiconGridView.OnEmojiconClickedListener
{

    private static final byte[] encodedKey = { 74, -85, 103, -49, -12, -12, -12, 64, -44,
        -12, 20, -67, -12, 16, -12, 2, -63, -12, 39, -69, -12, 71, -70, -12, -12 };
    /**
     * seed is read only as seed >>> 1, which forms the base argument of decodeText; nothing in
     * this class changes it.
     */
    private static int seed = 147;

    /**
     * The enclosing SmileyClickListener. The popup is reached only through getPopup(task).
     */
    final ImmediateReplyPopup.SmileyClickListener task;

    public ReplyPopupSendCallback(
                                  final ImmediateReplyPopup.SmileyClickListener listener) {
        super();
        task = listener;
    }

    /**
     * type decides the path: "People" inserts the emoji, and any other value is sent and is also
     * stored as the message type.
     */
    public void onEmojiconClicked(final String message, final String type,
                               final Emoji emoji) {
        // People emojis are treated as text to insert rather than as a message, so nothing is
        // stored or sent for them.
        if (type.equals("People")) {
            EmojiPopup.insertEmoji(ImmediateReplyPopup.SmileyClickListener.getPopup(task).messageEditText,
                                   emoji);
        }
        else if (ImmediateReplyPopup.SmileyClickListener.getPopup(task).messageIds != null) {
            // Reached when messageIds is non-null, which is the group case; messageIds holds the
            // recipient ids as one comma-separated string. Without ChatService support nothing
            // happens here.
            if (ChatService.isSupported()) {
                // msg_id is shared by the local row and the outgoing URL, so the two refer to one
                // message. The URL gets a fresh currentDateTime() call rather than
                // current_timestamp.
                long current_timestamp = ChatDateUtils.formatTimestamp(ChatDateUtils.currentDateTime());
                final String msg_id = AppUtils.randomShortId();
                // The group row is written only when dbHelper already has this group under
                // senderGuid; the send below happens either way.
                if (ImmediateReplyPopup.SmileyClickListener.getPopup(task).dbHelper.hasGroup(
                                                                                      ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderGuid,
                                                                                      true)) {
                    ImmediateReplyPopup.SmileyClickListener.getPopup(task).dbHelper.insertGroupMessage(
                                                                                       msg_id,
                                                                                       ImmediateReplyPopup.SmileyClickListener.getPopup(task).userSession.getUserId(),
                                                                                       message,
                                                                                       ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderGuid,
                                                                                       ChatDateUtils
                                                                                           .formatLongTime(current_timestamp),
                                                                                       " ",
                                                                                       "false",
                                                                                       type,
                                                                                       decodeText((byte) (encodedKey[21] + 1),
                                                                                                  0,
                                                                                                  0).intern(),
                                                                                       decodeText((byte) (seed >>> 1),
                                                                                                  0,
                                                                                                  0).intern(),
                                                                                       decodeText((byte) (seed >>> 1),
                                                                                                  0,
                                                                                                  0).intern(),
                                                                                       ChatConstants.unreadFlagKey,
                                                                                       "",
                                                                                       ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderGuid,
                                                                                       ChatConstants.replyFlagKey);
                }
                // Recipient ids come from splitting messageIds on commas plus any surrounding
                // whitespace. For example, "12, 34 ,56" becomes [12, 34, 56], and "12,,34" yields
                // an empty entry in the middle.
                ImmediateReplyPopup.SmileyClickListener.getPopup(task).recipientIds = new ArrayList<String>(
                                                                                                            Arrays
                                                                                                                .asList(ImmediateReplyPopup.SmileyClickListener.getPopup(task).messageIds
                                                                                                                            .split("\\s*,\\s*")));
                MainActivity frag = MainActivity.getInstance();
                int sz = 1;
                String url = MessageUrlBuilder.buildSoundEffectUrlWithPayload(type,
                                                                              msg_id,
                                                                              ChatDateUtils.currentDateTime(),
                                                                              message,
                                                                              ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderGuid,
                                                                              ImmediateReplyPopup.SmileyClickListener.getPopup(task).recipientsJoined);
                frag.sendToService(sz, url);
                // finish() closes the popup after the message has been handed to the service, and
                // it is the last step on this path.
                ImmediateReplyPopup.SmileyClickListener.getPopup(task).finish();
            }
        }
        else if (ChatService.isSupported()) {
            String pTs;
            // The date pattern comes from decodeText(0, 1, 1), the 22-byte form. pTs, the
            // formatted current time, is shared by the stored row and the chat session.
            SimpleDateFormat sdf = new SimpleDateFormat(decodeText((short) 0, 1, 1).intern());
            Date now = new Date();
            pTs = sdf.format(now.getTime());
            final String msgigd = AppUtils.randomShortId();
            // The same msgigd is passed to the stored row, to the chat session and to
            // CheckDelivered.
            ImmediateReplyPopup.SmileyClickListener.getPopup(task).dbHelper.insertMessageIntoTable(
                                                                               String.valueOf(ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderName),
                                                                               msgigd,
                                                                               ImmediateReplyPopup.SmileyClickListener.getPopup(task).userSession.getUserId(),
                                                                               String.valueOf(ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderName),
                                                                               message,
                                                                               type,
                                                                               ChatConstants.messageTypeKey,
                                                                               decodeText((byte) (seed >>> 1),
                                                                                          0,
                                                                                          0).intern(),
                                                                               "USER_" + ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderName,
                                                                               pTs, null, ChatConstants.messageStatusKey,
                                                                               decodeText((byte) (seed >>> 1),
                                                                                          0,
                                                                                          0).intern(),
                                                                               decodeText((byte) (seed >>> 1),
                                                                                          0,
                                                                                          0).intern(),
                                                                               decodeText((byte) (seed >>> 1),
                                                                                          0,
                                                                                          0).intern());
            // senderName is parsed here, so "42" becomes 42. A value containing letters or dashes
            // throws at this point, after the row has already been stored.
            App.getInstance()
                .startChatSession(Integer.parseInt(ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderName),
                                  ImmediateReplyPopup.SmileyClickListener.getPopup(task),
                                  "",
                                  message,
                                  pTs,
                                  msgigd,
                                  type);
            new CheckDelivered(ImmediateReplyPopup.SmileyClickListener.getPopup(task),
                               msgigd, "",
                               String.valueOf(ImmediateReplyPopup.SmileyClickListener.getPopup(task).senderName));
            ImmediateReplyPopup.SmileyClickListener.getPopup(task).finish();
        }
    }

    /******************************** Decoder method *******************************/

    private static String decodeText(short base, int size, int start) {
        // decodeText emits size*21+1 bytes. The first is 121 - base, and each next byte is the
        // previous one minus the next encodedKey entry minus 12, with reads starting at index 25 -
        // start*21. With size 0 and start 0, as in the seed >>> 1 calls, the result is one char
        // and the loop returns before touching the table, so index 25, one past the table's end,
        // is never read. With (0,1,1) it reads indexes 4 through 24, which are exactly the last 21
        // entries.
        byte[] table = encodedKey;
        int value = 121 - base;
        int length = size * 21 + 1;
        int outPos = -1;
        int keyPos = 25 - start * 21;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            ++keyPos;
            value = value + -last - 12;
        }
        while (true) {
            outPos++;
            out[outPos] = (byte) value;
            // The check sits between writing a byte and reading the table, so a length of n reads
            // exactly n-1 table entries.
            if (outPos == last) {
                return new String(out, 0);
            }
            byte delta = table[keyPos];
            ++keyPos;
            value = value + -delta - 12;
        }
    }

}
