/*
 * Retries sending an outgoing voice message from a group chat row. A click whose tag matches the
 * row reads the stored message, marks it as sending, hides the upload button and shows progress.
 * It then uploads holder.voicePath as mp3 with a FileUploadTask whose outcome VoiceUploadCallback
 * applies. It mirrors MediaSendClickListener, but keys the database by the message's own group id
 * and passes a new plain Object in the holder's slot.
 */
package app.chat;

import android.database.Cursor;
import android.view.View;

import com.welvebex.welvebex.activities.MainActivity;

class VoiceSendClickListener implements View.OnClickListener {

    private static final byte[] ENCODED = {97, -83, 59, -86, 10, -2, -6, 1, -59, -13, -2, 73, -27, 11, -9, 6, -2, -14, 3, -9,
            17, -72, 51, 10, -4, -64, 73, -27, 11, -9, -58, 18, 42, -3, 4, -71, 24, 2, -8, 12, -7, -14, 13, -38, -10,
            12, -2, -20, 4, -4, -8, 8, -7};
    private static int seed = 138;

    final GroupChatMessageItem holder;

    /**
     * Row position bound at construction; only clicks on a view whose tag parses to this number
     * act.
     */
    private final int tagIndex;

    VoiceSendClickListener(GroupChatMessageItem holder, int tagIndex) {
        this.holder = holder;
        this.tagIndex = tagIndex;
    }

    @Override
    public void onClick(View v) {
        // Unlike MediaSendClickListener there is no catch here, so a non-numeric tag throws out of
        // onClick.
        if (tagIndex == Integer.parseInt(v.getTag().toString())) {
            holder.database = ChatDatabase.getInstance(holder.context);
            // The lookup key is built from currentMessage's group id without hyphens, not from
            // holder.groupId.
            Cursor mCursor = holder.database.getMessage(ChatConstants.groupKey(holder.currentMessage.getGroupId().replaceAll("-", "")), holder.messageId);
            if (mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                // The column name comes from decodeString with seeds taken from ENCODED[7]; the
                // value read is the message key for updateMessageStatus and VoiceUploadCallback.
                byte indexSeed = (byte) (ENCODED[7] - 1);
                byte lengthSeed = (byte) ENCODED[7];
                String str = mCursor.getString(mCursor.getColumnIndex(decodeString(indexSeed, lengthSeed, (byte) (lengthSeed - 1)).intern()));
                mCursor.getString(mCursor.getColumnIndex("content_value"));
                mCursor.getString(mCursor.getColumnIndex("sender_id"));
                mCursor.getString(mCursor.getColumnIndex("message_date_time"));
                mCursor.getString(mCursor.getColumnIndex("sender_name"));
                mCursor.getString(mCursor.getColumnIndex("isgroupleave_message"));
                String messageType = mCursor.getString(mCursor.getColumnIndex("content_type_id"));
                mCursor.getString(mCursor.getColumnIndex("isedited"));
                mCursor.getString(mCursor.getColumnIndex("isdeleted"));
                mCursor.getString(mCursor.getColumnIndex("isfailed"));
                if (MainActivity.getInstance().isServiceBound()) {
                    holder.currentMessage.setEditStatus(ChatConstants.sendingStatus);
                    // 8 is View.GONE; VoiceUploadCallback.onEvent sets the upload button back to
                    // visible on failure.
                    holder.currentMessage.setMediaUploadVisibility(8);
                    holder.holder.uploadMediaButton.setVisibility(holder.currentMessage.getMediaUploadVisibility());
                    if (holder.outgoing && messageType.equals(ChatConstants.voiceType)) {
                        holder.currentMessage.setProgressVisibility(0);
                        holder.currentMessage.setVoiceControlsVisibility(8);
                        holder.holder.imageStatusProgress.setVisibility(holder.currentMessage.getProgressVisibility());
                    }
                    holder.database.updateMessageStatus(holder.currentMessage.getGroupId(), str, ChatConstants.sendingStatus);
                    Object callbackTag = new Object();
                    // Uses the same six-field file name as MediaSendClickListener with mp3 fixed,
                    // but reuses holder.conversationId rather than making a new one.
                    String fileName = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",
                            holder.audioHelper.getUserId(), holder.audioHelper.getUserId(), "mp3", holder.conversationId,
                            DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), holder.audioHelper.getUserId());
                    FileUploadTask task = new FileUploadTask(new VoiceUploadCallback(this, messageType, str));
                    // The slot order matches MediaSendClickListener's eight upload arguments.
                    Object[] objArr = new Object[8];
                    objArr[0] = holder.voicePath;
                    byte pathSeed = (byte) ENCODED[7];
                    objArr[1] = decodeString(pathSeed, (byte) (pathSeed - 1), (byte) ENCODED[7]).intern();
                    objArr[2] = fileName;
                    objArr[3] = holder.audioHelper.getSessionToken();
                    objArr[4] = holder.conversationId;
                    objArr[5] = holder.messageId;
                    objArr[6] = callbackTag;
                    objArr[7] = holder.currentMessage.getGroupId();
                    task.execute(objArr);
                }
            }
            mCursor.close();
        }
    }

    // Decodes an obfuscated string from ENCODED
    private static String decodeString(int indexSeed, byte lengthSeed, byte valueSeed) {
        byte[] data = ENCODED;
        int written = 0;
        // Produces 41-lengthSeed*31 bytes. The first is 109-valueSeed*5 and each next byte adds
        // the next ENCODED value plus 2, with the first read at 44-indexSeed*40.
        int index = 43 - indexSeed * 40;
        int length = 41 - lengthSeed * 31;
        int value = 109 - valueSeed * 5;
        byte[] out = new byte[length];
        if (data == null) {
            value = index + length + 2;
        }
        while (true) {
            int position = written;
            index++;
            written++;
            out[position] = (byte) value;
            if (written == length) {
                // Each char takes the byte's low eight bits, because the high byte given is 0.
                return new String(out, 0);
            }
            value = value + data[index] + 2;
        }
    }
}
