/*
 * Sends or edits a group chat message typed in the input box. Blank input does nothing; with no
 * bound service an error dialog appears instead. A view tag marks an edit: the tagged message is
 * updated in the database and on screen, and the new text goes out through the service. Without a
 * tag, a new message gets a random short id, is stored if ensureConversation succeeds, is appended
 * to the shared adapter and is sent. Both paths send only when memberIds is non-empty, and every
 * non-blank tap updates outgoing content, clears the input and resets the tag.
 */
package app.chat;

import android.app.Dialog;
import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupSendClickListener implements View.OnClickListener {
    final GroupChatActivity owner;

    public GroupSendClickListener(final GroupChatActivity owner) {
        this.owner = owner;
    }

    private static int seed = 74;

    private static final byte[] keyBytes = new byte[] {
            64, 29, -56, -86, 12, 12, 12, -64, 44, 12,
            -20, 67, 12, -16, 12, -2, 63, 12, -39, 69, 12,
            -71, 70, 12, 12};

    // Decodes an obfuscated string from keyBytes.
    private static String decode(int index, byte base, byte lengthFactor) {
        // The output length is 22 - lengthFactor * 21, so a factor of 1 gives 1 byte and 0 gives
        // 22. Each later byte adds the next table entry minus 12, with reads starting at 25 -
        // index * 21.
        int position = 24 - index * 21;
        int value = 121 - base;
        byte[] table = keyBytes;
        int count = 0;
        int length = 22 - lengthFactor * 21;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + last - 12;
        }
        while (true) {
            out[count] = (byte) value;
            position++;
            if (count == last) {
                return new String(out, 0);
            }
            byte step = table[position];
            count++;
            value = value + step - 12;
        }
    }

    @Override
    public void onClick(final View v) {
        // After trimming, at least one character must remain; whitespace-only input skips
        // everything, including the content update and the tag reset.
        if (this.owner.messageInput.getText().toString().trim().length() > 0) {
            final String message = this.owner.messageInput.getText().toString().trim();
            if (MainActivity.getInstance().isServiceBound()) {
                final long millis = ChatDateUtils.toMillis(ChatDateUtils.currentDateTime());
                if (v.getTag() != null) {
                    decode(0, (byte) 72, (byte) 1).intern();
                }
                else {
                    decode(0, (byte) 73, (byte) 1).intern();
                }
                // A non-null tag holds the id of the message being edited.
                if (v.getTag() != null) {
                    final String messageId = v.getTag().toString();
                    this.owner.chatDatabase.updateMessage(this.owner.dialogsId, messageId, decode(0, (byte) 73, (byte) 1).intern(), decode(0, (byte) 72, (byte) 1).intern(), message);
                    this.owner.editingMessage.formatText(message, decode(0, (byte) 72, (byte) 1).intern(), decode(0, (byte) 73, (byte) 1).intern());
                    this.owner.refreshMessages();
                    // When memberIds is empty nothing is sent, but the stored and displayed edit
                    // still stands.
                    if (this.owner.memberIds.size() > 0) {
                        final Date now = new Date();
                        // The send time comes from the current clock and is formatted with a
                        // pattern that decode builds; it is separate from millis above.
                        final String sentTime = new SimpleDateFormat(decode(1, (byte) 0, (byte) 0).intern()).format(now.getTime());
                        MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithFields(messageId, sentTime, this.owner.dialogsId, message, this.owner.memberIdsJoined));
                    }
                }
                else {
                    // A new message gets a fresh random short id, and that same id is used for
                    // storage, the adapter row and the send.
                    final String messageId = AppUtils.randomShortId();
                    final String messageType = ChatConstants.groupChatMessageKey;
                    final String messageSubject = ChatConstants.messageTypeKey;
                    final String timestamp = "";
                    final String text = "";
                    final String salutation = "";
                    final String reply = "false";
                    final String messageState = decode(0, (byte) 72, (byte) 1).intern();
                    final String editStatus = decode(0, (byte) 73, (byte) 1).intern();
                    // The database row is written only when ensureConversation returns true, while
                    // the adapter row is added either way.
                    if (this.owner.chatDatabase.ensureConversation(this.owner.dialogsId, true)) {
                        this.owner.chatDatabase.storeGroupMessage(messageId, this.owner.userSession.getUserId(), message, this.owner.dialogsId, ChatDateUtils.formatLongTime(millis), " ", reply, messageType, messageState, editStatus, editStatus, messageSubject, timestamp, this.owner.dialogsId, ChatConstants.defaultStatusKey);
                    }
                    // The row carries the local "me" label, the user's own avatar path and the
                    // current member list.
                    GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(this.owner,
                                    messageId, message,
                                    GroupChatActivity.appContext.getResources().getString(R.string.key_me),
                                    ChatDateUtils.formatTimestamp(millis), true,
                                    ChatDateUtils.formatLongDate(millis),
                                    ImageUtils.wrapPath(this.owner.userSession.getUserId()), messageType,
                                    this.owner.dialogsId, this.owner.userSession.getUserId(),
                                    editStatus, editStatus, messageSubject,
                                    this.owner.memberIds, timestamp), text,
                                   salutation);
                    if (this.owner.memberIds.size() > 0) {
                        final Date now = new Date();
                        final String posixTimestamp = new SimpleDateFormat(decode(1, (byte) 0, (byte) 0).intern()).format(now.getTime());
                        MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithSender(messageId, posixTimestamp, message, this.owner.dialogsId, this.owner.memberIdsJoined));
                    }
                }
            }
            else {
                // When offline, nothing is stored or sent, and this dialog's listener has an empty
                // click handler.
                final Dialog statusDialog = DialogUtils.createSingleButtonDialog(this.owner, R.string.error, R.string.nointernetconnection, R.string.dlg_ok, new GroupSendDialogListener(this));
                statusDialog.show();
                DialogUtils.applyDividerColor(this.owner, statusDialog);
            }
            // Runs for online and offline taps alike, before the input is cleared.
            App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(), this.owner.dialogsId, "groupdialog_id", true);
            this.owner.messageInput.setText("");
            // Clearing the tag ends edit mode, so the next tap creates a new message.
            v.setTag(null);
        }
    }

}
