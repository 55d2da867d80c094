/*
 * Handles the two outcomes of an image upload for a group chat message. On success, it marks the
 * cached row and its database record sent, hides the busy GIF and refreshes the live chat screen.
 * Then, only while the service is bound, it sends the message to the service with a formatted
 * timestamp and updates the outgoing list. On failure, it marks the row stored under groupId
 * failed, refreshes and shows an upload-failed toast. Both paths call methods on the row from
 * GroupChatActivity.messageCache, so the row must already be cached.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckedImageUploadListener implements EventCallback
{
    private static final byte[] ENCODED = {99, -58, 13, -46, 12, 12, 12, -64, 44, 12, -20, 67, 12, -16, 12, -2, 63, 12, -39,
            69, 12, -71, 70, 12, 12};
    private static int seed = 91;
    final GroupChatActivity activity;
    private final String groupId;

    public CheckedImageUploadListener(GroupChatActivity activity, String groupId)
    {
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
    public void onDetailedEvent(String chatMessage, String messageId, String xmlMessage, Object error, String groupDialogId)
     {
        // Success looks the row up by the messageId the upload reports, while onEvent uses the
        // groupId given to the constructor.
        ListRow messageItem = GroupChatActivity.messageCache.get(messageId);

        // The status argument decides what is stored: statusSent here, statusFailed in onEvent.
        activity.chatDatabase.updateGroupMessageFailed(groupDialogId, messageId, ChatConstants.statusSent);
        ((GroupChatMessageItem) messageItem).setGifVisibility(View.GONE);
        ((GroupChatMessageItem) messageItem).setEditStatus(ChatConstants.statusSent);
        // The screen is refreshed only when a live GroupChatActivity exists.
        if (GroupChatActivity.getActivity() != null)
        {
            ((GroupChatActivity) GroupChatActivity.getActivity()).refreshMessages();
        }

        if (GroupChatActivity.getActivity() != null)
        {
            ((GroupChatActivity) GroupChatActivity.getActivity()).refreshMessages();
        }

        // A fresh short random id is handed to the URL builder as this send's query id.
        String query = AppUtils.randomShortId();

        // Both the service send and the outgoing-list update happen only while the service is
        // bound.
        if (MainActivity.getInstance().isServiceBound())
        {
            Date date = new Date();
            // With all seeds 0, decode builds a 22-byte pattern that starts from value 121.
            String timestamp = new SimpleDateFormat(decode((short) 0, (byte) 0, (byte) 0).intern()).format(date.getTime());
            MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithPayload(xmlMessage, ChatConstants.imageType, query, timestamp, groupDialogId, activity.memberIdsJoined));
            App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(), groupDialogId, "groupdialog_id", true);
        }
    }

    @Override
    public void onEvent(String query, String messageId, Object error)
    {
        // Failure reads the row by groupId rather than by the messageId the callback reports.
        ListRow messageItem = GroupChatActivity.messageCache.get(groupId);
        activity.chatDatabase.updateGroupMessageFailed(activity.dialogsId, groupId, ChatConstants.statusFailed);
        ((GroupChatMessageItem) messageItem).setEditStatus(ChatConstants.statusFailed);
        if (GroupChatActivity.getActivity() != null)
        {
            ((GroupChatActivity) GroupChatActivity.getActivity()).refreshMessages();
        }

        // The toast uses the application context, with text from the activity's resources.
        DialogUtils.showShortToast(App.getInstance(), activity.getResources().getString(R.string.key_upl_failed));
    }

    // Decodes an obfuscated string constant from ENCODED
    private static String decode(short valueSeed, byte offsetSeed, byte lengthSeed)
    {
        // With offsetSeed 0, reading starts at ENCODED[4]. For a 22-byte result the reads run
        // through ENCODED[24], the table's last index.
        int offset = offsetSeed * 4 + 4;
        byte[] data = ENCODED;
        // Each unit of lengthSeed adds 4 bytes, so seed 0 gives 22.
        int length = lengthSeed * 4 + 22;
        int index = 0;
        int value = 121 - valueSeed * 2;
        byte[] out = new byte[length];
        if (data == null)
        {
            offset++;
            value = length + value - 12;
        }
        while (true)
        {
            // The first byte is the starting value itself; table bytes only affect the bytes after
            // it.
            out[index++] = (byte) value;
            if (index == length)
            {
                // String(byte[], int hibyte) with hibyte 0 maps each byte's low eight bits to one
                // char.
                return new String(out, 0);
            }
            byte next = data[offset];
            offset++;
            // Each step adds the next table byte minus 12. Storing the result as a byte keeps only
            // its low eight bits.
            value = value + next - 12;
        }
    }
}
