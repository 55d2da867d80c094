/*
 * Takes the path of a prepared image and turns it into a pending group media message. It inserts a
 * pending database row when the dialog's table exists, then adds a matching list item with its
 * busy GIF shown. It then starts a FileUploadTask whose GroupChatImageUploadListener later marks
 * the message sent or failed. The database row, the list item and the listener all use groupId as
 * the message id, which is how the later result finds them again.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;

import java.util.UUID;

/**
 * When the file path arrives, records a pending media row, shows it with a busy indicator and
 * starts the multipart upload. GroupChatImageUploadListener settles the row.
 */
public class FileSender implements StringResultCallback
{
    private static final byte[] ENCODED = {11, -127, 82, -107, 10, -2, -6, 1, -59, -13, -2, 73, -27, 11, -9, 6, -2, -14, 3,
            -9, 17, -72, 51, 10, -4, -64, 73, -27, 11, -9, -58, 18, 42, -3, 4, -71, 24, 2, -8, 12, -7, -14, 13, -38};
    private static int seed = 27;
    final GroupChatActivity activity;

    private final String groupId;
    private final String fileName;

    public FileSender(GroupChatActivity activity, String groupId, String fileName)
    {
        this.activity = activity;
        this.groupId = groupId;
        this.fileName = fileName;
    }

    @Override
    public void onResult(String result)
    {
        // The time is read once, so the database row and the list item carry the same timestamp.
        long time = ChatDateUtils.formatTimestamp(ChatDateUtils.currentDateTime());
        // The row is written only if the dialog's table exists; the list item and the upload go
        // ahead either way.
        if (activity.chatDatabase.tableExists(activity.dialogsId, true))
        {
            // Several string arguments come from decode with seeds taken from ENCODED[7]. The last
            // two calls pass identical seeds, so they yield identical strings.
            activity.chatDatabase.insertMessage(groupId, activity.userSession.getUserId(), fileName, activity.dialogsId,
                    ChatDateUtils.formatLongTime(time), "You", "false", ChatConstants.mediaType,
                    decode((byte) (ENCODED[7] - 1), ENCODED[7], (byte) (ENCODED[7] | 0x26)).intern(),
                    decode((byte) (ENCODED[7] - 1), (byte) (ENCODED[7] - 1), (byte) ((ENCODED[7] - 1) | 0x27)).intern(),
                    decode((byte) (ENCODED[7] - 1), (byte) (ENCODED[7] - 1), (byte) ((ENCODED[7] - 1) | 0x27)).intern(),
                    ChatConstants.statusPending, "", activity.dialogsId, ChatConstants.unreadFlag);
        }

        // The item's id is groupId, the same key GroupChatImageUploadListener uses to find it on failure.
        GroupChatMessageItem messageItem = new GroupChatMessageItem(GroupChatActivity.appContext, groupId, fileName,
                GroupChatActivity.appContext.getResources().getString(R.string.key_me), ChatDateUtils.formatTimestamp(time), true,
                ChatDateUtils.formatLongDate(time), ImageUtils.wrapPath(activity.userSession.getUserId()), ChatConstants.mediaType,
                activity.dialogsId, activity.userSession.getUserId(),
                decode((byte) (ENCODED[7] - 1), (byte) (ENCODED[7] - 1), (byte) ((ENCODED[7] - 1) | 0x27)).intern(),
                decode((byte) (ENCODED[7] - 1), (byte) (ENCODED[7] - 1), (byte) ((ENCODED[7] - 1) | 0x27)).intern(),
                ChatConstants.statusPending, activity.memberIds, "");

        // The GIF indicator stays visible until GroupChatImageUploadListener hides it, on success or
        // failure.
        messageItem.setGifVisibility(View.VISIBLE);
        // The item is shown as pending before the upload is started.
        GroupChatActivity.addMessageToAdapter(messageItem, "", "");

        // The file ImageResizer wrote (its destination path, built by getMediaPath in sendImage).
        String encoded = result;
        // A random UUID serves as the multipart boundary and is also embedded in the uploaded file
        // name, so each upload gets a distinct name.
        String boundary = UUID.randomUUID().toString();
        // The filename has six underscore-separated fields: the user id twice, the literal jpg,
        // the boundary, DeviceUtils.sha1Hex of the device UUID, and the user id again. The header
        // line ends with CRLF.
        String header = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n", activity.userSession.getUserId(), activity.userSession.getUserId(), "jpg", boundary, DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), activity.userSession.getUserId());

       // The listener keeps this sender to reach the activity, and keeps groupId to find the row
       // on failure.
       FileUploadTask task = new FileUploadTask(new GroupChatImageUploadListener(this, groupId));
       // The arguments are the file path, a decoded string, the part header, the session token,
       // the boundary, the message id, the list item and the dialog id, in that order.
       task.execute(encoded, decode(ENCODED[7], (short) 56, (byte) -ENCODED[7]).intern(), header, activity.userSession.getSessionToken(), boundary, groupId, messageItem, activity.dialogsId);
    }

    // Decodes an obfuscated string constant from ENCODED
    private static String decode(byte lengthSeed, short valueSeed, int offsetSeed)
    {
        int offset = offsetSeed + 4;
        // Length grows by 40 per lengthSeed: seed 0 gives 1 byte and seed 1 gives 41.
        int length = lengthSeed * 40 + 1;
        byte[] data = ENCODED;
        int index = 0;
        int value = valueSeed + 48;
        byte[] out = new byte[length];
        // The loop writes index last and then returns, so exactly length bytes are produced.
        int last = length - 1;
        if (data == null)
        {
            value = offset + value + 2;
        }
        while (true)
        {
            out[index] = (byte) value;
            // The offset advances before any read, so the first table byte used is data[offsetSeed
            // + 5].
            offset++;
            if (index == last)
            {
                return new String(out, 0);
            }
            index++;
            // Each further byte adds the next table byte plus 2 to the running value; only the low
            // eight bits survive the byte cast.
            value = value + data[offset] + 2;
        }
    }
}
