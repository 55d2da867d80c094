/*
 * Restarts a video upload from the retry button. On a click whose view tag still matches the
 * captured position, it reloads the message row from the database, marks it uploading in both the
 * database and the item, and shows the spinner. It then builds a multipart header with a fresh
 * uuid and hands everything to FileUploadTask, whose result goes to UploadCallback.
 */
package app.chat;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import java.util.UUID;

class VideoUploadClickListener implements View.OnClickListener {
    private final int position;
    /**
     * Table read by this class's decodeString.
     */
    private static final byte[] keyBytes = {
            66, -7, -74, 88, -10, 2, 6, -1, 59, 13,
            2, -73, 27, -11, 9, -6, 2, 14, -3, 9,
            -17, 72, -51, -10, 4, 64, -73, 27,
            -11, 9, 58, -18, -42, 3, -4, 71, -24,
            -2, 8, -12, 7, 14, -13, 38, 10, -12,
            2, 20, -4, 4, 8, -8, 7
    };
    private static int shiftValue = 44;
    final SentVideoItem owner;

    VideoUploadClickListener(SentVideoItem owner, int position){
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A recycled view may now show another row; acting only on a matching tag keeps the upload
        // tied to this message.
        if (position == Integer.parseInt(view.getTag().toString())) {
            // Assigns the item's database helper, which UploadCallback later reads through the
            // item.
            owner.dbHelper = ChatDatabase.getInstance(owner.context);
            Cursor cursor = owner.dbHelper.getMessageById(ChatConstants.userKey(owner.conversationId), owner.messageId);
            // No row for this message means no upload, but the cursor is still closed below.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                String columnValue = cursor.getString(cursor.getColumnIndex(decodeString((byte) (shiftValue - 4), (byte) (keyBytes[7] + 1), (byte) (keyBytes[7] + 1 | 31)).intern()));
                String fileName = cursor.getString(cursor.getColumnIndex("content_value"));
                cursor.getString(cursor.getColumnIndex("sender_id"));
                String conversationId = owner.conversationId;
                cursor.getString(cursor.getColumnIndex("content_type_id"));
                String tDate = cursor.getString(cursor.getColumnIndex("message_date_time"));
                // Marks the message uploading before the task starts so a rebind during the upload
                // shows the spinner instead of the retry button.
                owner.dbHelper.updateMessageFailed(conversationId, owner.messageId, ChatConstants.STATUS_UPLOADING);
                owner.setDate(ChatConstants.STATUS_UPLOADING);
                owner.currentItem.setViewType(View.VISIBLE);
                owner.holder.progressView.setVisibility(owner.currentItem.getProgressVisibility());
                owner.currentItem.setPosition(View.GONE);
                owner.holder.uploadButton.setVisibility(owner.currentItem.getButtonVisibility());
                String filePath = Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/SENT/" + fileName;
                // A new uuid per attempt, stored on the item and embedded in the upload file name.
                owner.uuid = UUID.randomUUID().toString();
                // The multipart file name joins conversation id, table key, extension, uuid, SHA-1
                // of the device uuid and the table key again with underscores.
                String extraParams = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n", conversationId, owner.session.getTableKeyI(), "mp4", owner.uuid, DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), owner.session.getTableKeyI());
                // The callback is given the conversation id, the bare file name and the stored
                // message time.
                FileUploadTask multipartUploadTask = new FileUploadTask(new UploadCallback(this, conversationId, fileName, tDate));
                multipartUploadTask.execute(filePath, decodeString((byte) (keyBytes[7] + 1), (byte) (keyBytes[7] + 1 + 5), (byte) (keyBytes[7] + 1 + 5 - 5)).intern(), extraParams, owner.session.getTableKeyA(), owner.uuid, columnValue, owner.currentItem, decodeString((byte) (shiftValue + 5), (byte) ((shiftValue + 5) | 12), (byte) (((shiftValue + 5) | 12) & 234)).intern());
            }
            cursor.close();
        }
    }

    // Decodes an obfuscated string from the byte table.
    private static String decodeString(byte keyShiftStart, byte keyReductionFactor, int sizeAdjustment) {
        // Builds 41 - sizeAdjustment bytes: the first is 109 - keyReductionFactor, and each next
        // one is the previous minus keyBytes at a running index that starts at keyShiftStart + 4,
        // plus 2.
        int scrambleValue1 = keyShiftStart + 4, scrambleValue2 = 109 - keyReductionFactor, scrambleIndex = 41 - sizeAdjustment;
        byte[] decodedChars = new byte[scrambleIndex];
        int index = -1, scrambleValue3 = scrambleIndex - 1;
        if (keyBytes == null) {
            scrambleValue1++;
            scrambleValue2 = scrambleValue3 + -scrambleValue2 + 2;
        }
        while (true) {
            index++;
            decodedChars[index] = (byte) scrambleValue2;
            if (index == scrambleValue3) {
                return new String(decodedChars, 0);
            }
            scrambleValue2 = scrambleValue2 + -keyBytes[scrambleValue1++] + 2;
        }
    }

}
