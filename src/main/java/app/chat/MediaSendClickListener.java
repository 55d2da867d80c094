/*
 * Retries sending an outgoing image, voice or video message from a group chat row. A click whose
 * tag matches the row reads the stored message from ChatDatabase, marks it as sending in both the
 * model and the database, shows a busy indicator and starts a FileUploadTask. MediaUploadCallback
 * then reaches back through this listener's holder to update the same row. Nothing is sent unless
 * MainActivity reports that the service is bound.
 */
package app.chat;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import com.welvebex.welvebex.activities.MainActivity;

import java.util.UUID;

class MediaSendClickListener implements View.OnClickListener {

    private static final byte[] ENCODED = {19, 85, 8, -40, -10, 2, 6, -1, 59, 13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9, -17,
            72, -51, -10, 4, 64, -73, 27, -11, 9, 58, -18, -42, 3, -4, 71, -24, -2, 8, -12, 7, 14, -13, 38, 10, -12, 2,
            20, -4, 4, 8, -8, 7};
    private static int seed = 177;

    /**
     * Row position bound at construction; a click acts only when the view's tag parses to this
     * number.
     */
    private final int tagIndex;

    final GroupChatMessageItem holder;

    MediaSendClickListener(GroupChatMessageItem holder, int tagIndex) {
        this.holder = holder;
        this.tagIndex = tagIndex;
    }

    @Override
    public void onClick(View v) {
        // Any exception in the click, including a tag that is not a number, is swallowed, and the
        // click then has no effect.
        try {
            if (tagIndex == Integer.parseInt(v.getTag().toString())) {
                holder.database = ChatDatabase.getInstance(holder.context);
                // Looks up the message by the group key built from holder.groupId without hyphens
                // and by holder.messageId; a null cursor skips everything.
                Cursor mCursor = holder.database.getMessage(ChatConstants.groupKey(holder.groupId.replaceAll("-", "")), holder.messageId);
                if (mCursor != null) {
                    try {
                    if (mCursor.getCount() != 0) {
                        mCursor.moveToFirst();
                        // The column name and the second upload argument both come from
                        // decodeString with three equal seeds derived from ENCODED[7]; the value
                        // read here is the key passed to updateMessageStatus and to
                        // MediaUploadCallback.
                        byte columnSeed = (byte) (ENCODED[7] + 1);
                        String str = mCursor.getString(mCursor.getColumnIndex(decodeString(columnSeed, columnSeed, columnSeed).intern()));
                        String str2 = mCursor.getString(mCursor.getColumnIndex("content_value"));
                        String str3 = mCursor.getString(mCursor.getColumnIndex("sender_id"));
                        String str4 = mCursor.getString(mCursor.getColumnIndex("message_date_time"));
                        String str5 = mCursor.getString(mCursor.getColumnIndex("sender_name"));
                        String senderleftStatus = mCursor.getString(mCursor.getColumnIndex("isgroupleave_message"));
                        String messageType = mCursor.getString(mCursor.getColumnIndex("content_type_id"));
                        String edited = mCursor.getString(mCursor.getColumnIndex("isedited"));
                        String deleted = mCursor.getString(mCursor.getColumnIndex("isdeleted"));
                        String failed = mCursor.getString(mCursor.getColumnIndex("isfailed"));
                        String url = "";
                        String extension = null;
                        if (MainActivity.getInstance().isServiceBound()) {
                            // A fresh conversation id is made for each attempt and used both in
                            // the upload file name and as the fifth upload argument, so both refer
                            // to the same attempt.
                            holder.conversationId = UUID.randomUUID().toString();
                            holder.currentMessage.setEditStatus(ChatConstants.sendingStatus);
                            // 8 is View.GONE: the retry button is hidden while sending, and
                            // MediaUploadCallback.onEvent shows it again on failure.
                            holder.currentMessage.setUploadFileVisibility(8);
                            holder.holder.uploadFileButton.setVisibility(holder.currentMessage.getUploadFileVisibility());
                            // Only outgoing rows of the three media types get a path and an
                            // extension; otherwise url stays empty and extension stays null, which
                            // String.format writes as the text null.
                            if (holder.outgoing && messageType.equals(ChatConstants.imageType)) {
                                // Image, video and voice paths all use the external storage
                                // directory. The group id has its hyphens removed, and the file
                                // name is the message text.
                                url = Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_IMAGE//GROUP_" + holder.currentMessage.getGroupId().replace("-", "") + "/SENT/" + holder.currentMessage.getText();
                                holder.currentMessage.setGifVisibility(0);
                                holder.holder.gifView.setVisibility(holder.currentMessage.getGifVisibility());
                                extension = "jpg";
                            } else if (holder.outgoing && messageType.equals(ChatConstants.voiceType)) {
                                url = Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VOICE/GROUP_" + holder.currentMessage.getGroupId().replace("-", "") + "/SENT/" + holder.currentMessage.getText();
                                holder.currentMessage.setProgressVisibility(0);
                                holder.currentMessage.setVoiceControlsVisibility(8);
                                holder.holder.imageStatusProgress.setVisibility(holder.currentMessage.getProgressVisibility());
                                extension = "mp3";
                            } else if (holder.outgoing && messageType.equals(ChatConstants.videoType)) {
                                url = Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO//GROUP_" + holder.currentMessage.getGroupId().replace("-", "") + "/SENT/" + holder.currentMessage.getText();
                                holder.currentMessage.setGifVisibility(0);
                                holder.holder.gifView.setVisibility(holder.currentMessage.getGifVisibility());
                                extension = "mp4";
                            }
                            holder.database.updateMessageStatus(holder.groupId, str, ChatConstants.sendingStatus);
                            // Builds the multipart Content-Disposition header line; the file name
                            // joins six fields with underscores, so user 42, jpg and conversation
                            // c1 give 42_42_jpg_c1_<sha1 of device uuid>_42.
                            String fileName = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",
                                    holder.audioHelper.getUserId(), holder.audioHelper.getUserId(), extension, holder.conversationId,
                                    DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), holder.audioHelper.getUserId());
                            FileUploadTask task = new FileUploadTask(new MediaUploadCallback(this, messageType, str));
                            byte pathSeed = (byte) -ENCODED[7];
                            // Eight positional upload arguments: local path, decoded string,
                            // header line, session token, conversation id, message id, the holder
                            // and the group id. VoiceSendClickListener builds the same slot
                            // layout.
                            Object[] objArr = new Object[]{url, decodeString(pathSeed, pathSeed, pathSeed).intern(), fileName, holder.audioHelper.getSessionToken(), holder.conversationId, holder.messageId, holder, holder.currentMessage.getGroupId()};
                            task.execute(objArr);
                        }
                    }
                    } finally {
                        mCursor.close();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Decodes an obfuscated string from ENCODED
    private static String decodeString(byte valueSeed, int lengthSeed, byte indexSeed) {
        // Produces lengthSeed*31+10 bytes. The first is 109-valueSeed*5, and each next byte is the
        // previous one minus ENCODED[index] plus 2, reading forward from 44-indexSeed*40; new
        // String(bytes, 0) keeps each byte's low eight bits as a char.
        int length = lengthSeed * 31 + 10;
        int index = 44 - indexSeed * 40;
        byte[] data = ENCODED;
        int written = 0;
        int value = 109 - valueSeed * 5;
        byte[] out = new byte[length];
        if (data == null) {
            index++;
            value = value + -length + 2;
        }
        while (true) {
            out[written++] = (byte) value;
            if (written == length) {
                return new String(out, 0);
            }
            byte delta = data[index];
            index++;
            value = value + -delta + 2;
        }
    }
}
