/*
 * Settles a media message that FileSender started, once its upload finishes, reaching the activity
 * through that sender. On success, it marks the message sent in the database and in the cached
 * row, hides the busy GIF and refreshes the live chat screen. It then sends the message to the
 * service with a formatted timestamp, and updates the outgoing list while the service is bound. On
 * failure, it marks the groupId row failed, hides the GIF, refreshes and shows an upload-failed
 * toast. Both paths call methods on the row from GroupChatActivity.messageCache, so the row must
 * already be cached.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

class GroupChatImageUploadListener implements EventCallback
{
    private static final byte[] ENCODED = {12, 23, 59, -97, -12, -12, -12, 64, -44, -12, 20, -67, -12, 16, -12, 2, -63, -12,
            39, -69, -12, 71, -70, -12, -12};
    private static int seed = 101;
    final FileSender uploader;

    private final String groupId;

    GroupChatImageUploadListener(FileSender uploader, String groupId)
    {
        this.uploader = uploader;
        this.groupId = groupId;
    }

    @Override
    public void onDetailedEvent(String chatMessage, String messageId, String xmlMessage, Object error, String groupDialogId)
    {
        // Success uses the messageId the upload reports. Failure uses the constructor's groupId,
        // the same id FileSender gave the item.
        ListRow messageItem = GroupChatActivity.messageCache.get(messageId);

        // The database status written here is statusSent; onEvent writes statusFailed with the
        // same call.
        uploader.activity.chatDatabase.updateGroupMessageFailed(groupDialogId, messageId, ChatConstants.statusSent);
        ((GroupChatMessageItem) messageItem).setEditStatus(ChatConstants.statusSent);
        ((GroupChatMessageItem) messageItem).setGifVisibility(View.GONE);

        if (GroupChatActivity.getActivity() != null)
        {
            ((GroupChatActivity) GroupChatActivity.getActivity()).refreshMessages();
        }

        // A fresh short random id is passed to the URL builder as this send's query id.
        String query = AppUtils.randomShortId();
        Date date = new Date();
        // With all seeds 0, decode yields 22 bytes starting from value 121, reading ENCODED[4]
        // through ENCODED[24].
        String timestamp = new SimpleDateFormat(decode(0, (short) 0, (byte) 0).intern()).format(date.getTime());

        MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithPayload(xmlMessage, ChatConstants.mediaType, query, timestamp, groupDialogId, uploader.activity.memberIdsJoined));
        if (MainActivity.getInstance().isServiceBound())
        {
            App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(), groupDialogId, "groupdialog_id", true);
        }
    }

    @Override
    public void onEvent(String query, String messageId, Object error)
    {
        // The failed status is stored under the activity's current dialogsId, not a dialog id from
        // the callback.
        uploader.activity.chatDatabase.updateGroupMessageFailed(uploader.activity.dialogsId, groupId, ChatConstants.statusFailed);

        // The GIF is hidden on failure too, so the busy indicator does not stay on a failed row.
        ListRow messageItem = GroupChatActivity.messageCache.get(groupId);
        ((GroupChatMessageItem) messageItem).setEditStatus(ChatConstants.statusFailed);
        ((GroupChatMessageItem) messageItem).setGifVisibility(View.GONE);

        if (GroupChatActivity.getActivity() != null)
        {
            ((GroupChatActivity) GroupChatActivity.getActivity()).refreshMessages();
        }

        // The toast text comes from the activity's resources, reached through the sender.
        DialogUtils.showShortToast(App.getInstance(), uploader.activity.getResources().getString(R.string.key_upl_failed));
    }

    // Decodes an obfuscated string constant from ENCODED
    private static String decode(int valueSeed, short lengthSeed, byte offsetSeed)
    {
        // offsetSeed steps the start by 2; seed 0 starts reading at ENCODED[4].
        int offset = offsetSeed * 2 + 4;
        byte[] data = ENCODED;
        // Length shrinks by 2 per lengthSeed, so seed 0 gives 22 bytes and seed 1 gives 20.
        int length = 22 - lengthSeed * 2;
        int index = 0;
        int value = valueSeed * 3 + 121;
        byte[] out = new byte[length];
        if (data == null)
        {
            value = value + -offset - 12;
            offset++;
        }
        while (true)
        {
            out[index++] = (byte) value;
            if (index == length)
            {
                return new String(out, 0);
            }
            // Each next byte subtracts the table byte and 12 from the running value; the byte cast
            // keeps the low eight bits.
            value = value + -data[offset] - 12;
            offset++;
        }
    }
}
