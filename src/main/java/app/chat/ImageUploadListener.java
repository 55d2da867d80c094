/*
 * Handles the result of an image upload in group chat. On success, it marks the cached row and its
 * database record sent, hides the busy GIF, refreshes the live chat screen and sends the image
 * message to the service with a formatted timestamp. It updates the outgoing list only while the
 * service is bound. On failure, it marks the row stored under groupId failed, refreshes and shows
 * an upload-failed toast. Both paths call methods on the row from GroupChatActivity.messageCache,
 * so the row must already be cached.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUploadListener implements EventCallback
{
    private static final byte[] ENCODED = {92, -36, -115, -44, 12, 12, 12, -64, 44, 12, -20, 67, 12, -16, 12, -2, 63, 12,
            -39, 69, 12, -71, 70, 12, 12};
    private static int seed = 95;
    final GroupChatActivity activity;
    private final String groupId;

    public ImageUploadListener(GroupChatActivity activity, String groupId)
    {
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
    public void onDetailedEvent(String chatMessage, String messageId, String xmlMessage, Object error, String groupDialogId)
     {
        // Success finds the row by the reported messageId; onEvent finds it by the constructor's
        // groupId.
        ListRow messageItem = GroupChatActivity.messageCache.get(messageId);

        // The status passed decides what is stored: statusSent here, statusFailed on failure.
        activity.chatDatabase.updateGroupMessageFailed(groupDialogId, messageId, ChatConstants.statusSent);
        ((GroupChatMessageItem) messageItem).setGifVisibility(View.GONE);
        ((GroupChatMessageItem) messageItem).setEditStatus(ChatConstants.statusSent);
        if (GroupChatActivity.getActivity() != null)
        {
            ((GroupChatActivity) GroupChatActivity.getActivity()).refreshMessages();
        }

        // A new short random id is sent as the query id of this message.
        String query = AppUtils.randomShortId();
        Date date = new Date();
        // With all seeds 0, decode gives 22 bytes starting from value 121, reading ENCODED[4]
        // through ENCODED[24].
        String timestamp = new SimpleDateFormat(decode(0, (short) 0, (byte) 0).intern()).format(date.getTime());

        // Send message using MainActivity sendToService method
        MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithPayload(xmlMessage, ChatConstants.imageType, query, timestamp, groupDialogId, activity.memberIdsJoined));

        if (MainActivity.getInstance().isServiceBound())
        {
            App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(), groupDialogId, "groupdialog_id", true);
        }
    }

    @Override
    public void onEvent(String query, String messageId, Object error)
    {
        // The row is looked up by groupId, the id the pending message was created with.
        ListRow messageItem = GroupChatActivity.messageCache.get(groupId);
        // The failure is recorded under the activity's current dialogsId.
        activity.chatDatabase.updateGroupMessageFailed(activity.dialogsId, groupId, ChatConstants.statusFailed);
        ((GroupChatMessageItem) messageItem).setEditStatus(ChatConstants.statusFailed);
        if (GroupChatActivity.getActivity() != null)
        {
            ((GroupChatActivity) GroupChatActivity.getActivity()).refreshMessages();
        }

        // The upload-failed text comes from the activity's resources and is shown with the
        // application context.
        DialogUtils.showShortToast(App.getInstance(), activity.getResources().getString(R.string.key_upl_failed));
    }

    // Decodes an obfuscated string constant from ENCODED
    private static String decode(int offsetSeed, short lengthSeed, byte valueSeed)
    {
        // Each unit of valueSeed lowers the starting value by 4; seed 0 starts at 121.
        int value = 121 - valueSeed * 4;
        int index = 0;
        // Length grows by 3 per lengthSeed, so seed 0 gives 22 bytes.
        int length = lengthSeed * 3 + 22;
        int offset = offsetSeed * 4 + 4;
        byte[] data = ENCODED;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null)
        {
            value = offset + last - 12;
            offset++;
        }
        while (true)
        {
            out[index] = (byte) value;
            // The post-increment compares the old index with last, so the loop returns right after
            // writing the final byte.
            if (index++ == last)
            {
                return new String(out, 0);
            }
            // Each step adds the next table byte minus 12; only the low eight bits are kept when
            // stored.
            value = value + data[offset] - 12;
            offset++;
        }
    }
}
