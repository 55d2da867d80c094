/*
 * Click handler for the reply popup's send button; only a non-empty message is handled. For a
 * group thread (messageIds set), it stores a group message when the group is known and sends an
 * encoded URL if MainActivity's service is bound. For a one-to-one chat, it hands the text to the
 * popup's sendReply. Both paths then retag the current pager message when it is marked read, and
 * clear the chat when a count of its messages comes back zero.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.services.ChatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ReplyPopupSendListener implements View.OnClickListener
{

    private static final byte[] encodedKey = { 0, -41, -58, -61, -12, -12, -12, 64, -44, -12,
        20, -67, -12, 16, -12, 2, -63, -12, 39, -69, -12, 71, -70, -12, -12 };
    private static int seed = 120;


    final ImmediateReplyPopup popup;
    
    public ReplyPopupSendListener(final ImmediateReplyPopup replyPopup) {
        super();
        popup = replyPopup;
    }
    
    public void onClick(final View v) {
        String message = popup.messageEditText.getText().toString();
        // An empty box does nothing; the text read above is used only after this check passes.
        if (popup.messageEditText.getText().length() >= 1) {
            String msg_id = AppUtils.randomShortId();
            if (popup.messageIds != null) {
                // If ChatService is not supported the send is skipped, but the tag and cleanup
                // steps below still run for the group.
                if (ChatService.isSupported()) {
                    long current_timestamp = ChatDateUtils.formatTimestamp(ChatDateUtils.currentDateTime());
                    popup.recipientIds = new ArrayList<String>(Arrays.asList(popup.messageIds.split("\\s*,\\s*")));
                    if (popup.dbHelper.hasGroup(popup.senderGuid, true)) {
                        popup.dbHelper.insertGroupMessage(msg_id, popup.userSession.getUserId(), message, popup.senderGuid, ChatDateUtils.formatLongTime(current_timestamp), " ", "false", ChatConstants.groupChatMessageKey, decodeText((byte) (encodedKey[15] - 1), (byte) encodedKey[10], (byte) (encodedKey[15] - 1)).intern(), decodeText((byte) encodedKey[0], (byte) encodedKey[10], (byte) (encodedKey[15] - 1)).intern(), decodeText((byte) encodedKey[0], (byte) encodedKey[10], (byte) (encodedKey[15] - 1)).intern(), ChatConstants.unreadFlagKey, "", popup.senderGuid, ChatConstants.replyFlagKey);
                    }

                    MainActivity frag = MainActivity.getInstance();
                    // The URL is sent only while the service is bound. Otherwise nothing is sent
                    // from here, though the popup still closes.
                    if (frag.isServiceBound()) {
                        int sz = 1;
                        String url = MessageUrlBuilder.buildEncodedUrlWithSender(msg_id, ChatDateUtils.currentDateTime(), message, popup.senderGuid, popup.recipientsJoined);
                        frag.sendToService(sz, url);
                    }

                    // finish() does not end this method, so the read-tag and count checks below
                    // still run on the closing popup.
                    popup.finish();
                }
                // The pager's current item chooses the message whose thumbnail is retagged.
                if (popup.messages.get(popup.messagePager.getCurrentItem()).getRead()) {
                    popup.dbHelper.updateTag(popup.senderGuid, popup.messages.get(popup.messagePager.getCurrentItem()).getThumbnail(), decodeText((byte) encodedKey[0], (byte) encodedKey[10], (byte) (encodedKey[15] - 1)).intern());
                }
                if (popup.dbHelper.countMessages(popup.senderGuid, decodeText((byte) (encodedKey[15] - 1), (byte) encodedKey[10], (byte) (encodedKey[15] - 1)).intern()) == 0) {
                    popup.dbHelper.clearChat(popup.senderGuid);
                }
            }
            else {
                // pTs is the current time, formatted with a pattern built by decodeText, and is
                // passed to sendReply together with msg_id.
                SimpleDateFormat sdf = new SimpleDateFormat(decodeText((byte) 73, (byte) (encodedKey[0] - 1), (byte) encodedKey[0]).intern());
                Date now = new Date();
                String pTs = sdf.format(now.getTime());
                // senderName must parse as a decimal integer such as "42"; anything else throws
                // NumberFormatException before the reply is sent.
                popup.sendReply(message, Integer.parseInt(popup.senderName), msg_id, pTs, decodeText((byte) encodedKey[0], (byte) encodedKey[10], (byte) (encodedKey[15] - 1)).intern(), decodeText((byte) encodedKey[0], (byte) encodedKey[10], (byte) (encodedKey[15] - 1)).intern());
                if (popup.messages.get(popup.messagePager.getCurrentItem()).getRead()) {
                    // One-to-one rows are tagged under ChatConstants.userKey of senderName with
                    // its dashes removed first, so "a-b-c" becomes "abc".
                    popup.dbHelper.updateTag(ChatConstants.userKey(popup.senderName.replaceAll("-", "")), popup.messages.get(popup.messagePager.getCurrentItem()).getThumbnail(), decodeText((byte) encodedKey[0], (byte) encodedKey[10], (byte) (encodedKey[15] - 1)).intern());
                }

                if (ContactListFragmentBase.countRows(popup.senderName, popup.dbHelper) == 0) {
                    popup.dbHelper.clearChat(popup.senderName);
                }
            }
        }
    }

    /******************************** Decoder method *******************************/

    private static String decodeText(byte base, byte start, short size) {
        // decodeText starts at base+48. For each later byte it first advances keyPos, then
        // subtracts that encodedKey entry and 12, so reads begin at index start+5. The length is
        // 22 - size*21: size 0 gives 22 bytes, and size 1 gives a single byte with no table read.
        int keyPos = start + 4;
        byte[] table = encodedKey;
        int value = base + 48;
        int length = 22 - size * 21;
        int outPos = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = last + -keyPos - 12;
        }
        while (true) {
            out[outPos] = (byte) value;
            if (outPos == last) {
                return new String(out, 0);
            }
            keyPos++;
            byte delta = table[keyPos];
            outPos++;
            value = value + -delta - 12;
        }
    }
}
