/*
 * Settles a file message after its upload. On success, it marks the cached row and database record
 * sent, shows the row's pending indicator, hides its progress bar and notifies the shared adapter.
 * Then, only while the service is bound, it sends the reported media URL to the service under
 * groupId with a formatted timestamp and updates the outgoing list. On failure, it marks the
 * groupId row failed with the same indicator changes. Both paths call methods on the row from
 * GroupChatActivity.messageCache, so the row must already be cached.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadStatusListener implements EventCallback
{
    private static final byte[] ENCODED = {28, 83, 39, 114, 12, 12, 12, -64, 44, 12, -20, 67, 12, -16, 12, -2, 63, 12, -39,
            69, 12, -71, 70, 12, 12};
    private static int seed = 71;
    final GroupChatActivity activity;
    private final String groupId;

    public UploadStatusListener(GroupChatActivity activity, String groupId)
    {
        this.activity = activity;
        this.groupId = groupId;
    }

	@Override
	public void onDetailedEvent(String uploadResponse, String messageId, String mediaUrl, Object error, String groupDialogId)
    {
			// Success finds the row by the messageId from the upload, while the service message
			// below is sent under the constructor's groupId.
			ListRow messageItem = GroupChatActivity.messageCache.get(messageId);
			
			// The status argument is statusSent here and statusFailed in onEvent.
			activity.chatDatabase.updateGroupMessageFailed(groupDialogId, messageId, ChatConstants.statusSent);	
			((GroupChatMessageItem) messageItem).setPendingVisibility(View.VISIBLE);
	        ((GroupChatMessageItem) messageItem).setProgressVisibility(View.GONE);
	        ((GroupChatMessageItem) messageItem).setEditStatus(ChatConstants.statusSent);
	        // The shared adapter is notified directly so the changed row is redrawn.
	        GroupChatActivity.messageAdapter.notifyDataSetChanged();
			
			if (MainActivity.getInstance().isServiceBound())
			{						
				Date date = new Date();
				// Seeds 0, 0 and -1 give offset 3, starting value 121 and 22 bytes. Because the
				// offset is advanced before each read, the reads cover ENCODED[4] through
				// ENCODED[24].
				String timestamp = new SimpleDateFormat(decode((byte) 0, (short) 0, -1).intern()).format(date.getTime());	
				// mediaUrl, the third callback argument, is what goes into the payload, sent with
				// the file type.
				MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithPayload(mediaUrl, ChatConstants.fileType, groupId, timestamp, groupDialogId, activity.memberIdsJoined));			
				App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(),groupDialogId, "groupdialog_id", true);	
			}				
    }

	@Override
	public void onEvent(String response, String query, Object error)
    {
		// Failure looks the row up by groupId, since this callback's arguments are not used to
		// find it.
		ListRow messageItem = GroupChatActivity.messageCache.get(groupId);
		// The failure is recorded under the activity's current dialogsId.
		activity.chatDatabase.updateGroupMessageFailed(activity.dialogsId,groupId, ChatConstants.statusFailed);
		((GroupChatMessageItem) messageItem).setProgressVisibility(View.GONE);
		((GroupChatMessageItem) messageItem).setPendingVisibility(View.VISIBLE);
		((GroupChatMessageItem) messageItem).setEditStatus(ChatConstants.statusFailed);
        // Notifying the adapter redraws the row with its progress hidden and its failed status.
        GroupChatActivity.messageAdapter.notifyDataSetChanged();
	}

    // Decodes an obfuscated string constant from ENCODED
    private static String decode(byte lengthSeed, short valueSeed, int offsetSeed)
    {
        byte[] data = ENCODED;
        int offset = offsetSeed + 4;
        int value = 121 - valueSeed * 2;
        int index = 0;
        // Length grows by 2 per lengthSeed, so seed 0 gives 22 bytes.
        int length = lengthSeed * 2 + 22;
        byte[] out = new byte[length];
        if (data == null)
        {
            value = value + length - 12;
        }
        while (true)
        {
            out[index] = (byte) value;
            // The pre-increment counts the byte just written, so the loop returns after exactly
            // length bytes.
            if (++index == length)
            {
                return new String(out, 0);
            }
            // The offset moves before the read, so the first byte used is data[offsetSeed + 5];
            // each step adds it minus 12.
            offset++;
            value = value + data[offset] - 12;
        }
    }
}
