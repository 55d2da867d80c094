/*
 * Receives the response to the download request that MediaDownloader posts, then updates the
 * owner's message store, notifications and broadcasts. On success it hands the bytes and type to
 * the owner's SaveMediaTask when storage allows and marks one-to-one media downloaded. One-to-one
 * media is then announced through ChatService or an app notification, and the content URL is
 * called; group media gets a group status update instead. On failure the message is marked failed
 * and that is broadcast. A group id containing "-" selects the group paths.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.services.ChatService;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

class MediaDownloadHandler extends AsyncHttpResponseHandler {
    final MediaDownloader owner;

    private final String type;
    private final String roomId;
    private final String fileId;
    private final Boolean notify;
    private final Boolean useService;
    private final String content;

    MediaDownloadHandler(MediaDownloader owner, String type, String roomId, String fileId, Boolean notify, Boolean useService, String content) {
        this.owner = owner;
        this.type = type;
        this.roomId = roomId;
        this.fileId = fileId;
        this.notify = notify;
        this.useService = useService;
        this.content = content;
    }

    @Override
    public void onSuccess(int position, Header[] requested,
                          byte[] active) {
        byte[] fileType = null;
        try {
            // SaveMediaTask takes only byte arrays, so the type travels as UTF-8 bytes and is
            // decoded back there.
            fileType = type.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        // With 10 bytes or fewer free, saving and this status update are skipped, but the
        // notification and group update below still run.
        if (StorageUtils.getAvailableStorageBytes() > 10L) {
            owner.new SaveMediaTask(owner.groupId).execute(active, fileType);

            if (type.equals(ChatConstants.TYPE_IMAGE)
                    || type.equals(ChatConstants.TYPE_VIDEO) || type.equals(ChatConstants.TYPE_VOICE)) {
                owner.messageStore.updateMessageStatus(roomId, fileId, ChatConstants.STATUS_DOWNLOADED);
            }
        }
        if (!owner.groupId.contains("-") && (type.equals(ChatConstants.TYPE_IMAGE) || type.equals(ChatConstants.TYPE_VIDEO)
                || type.equals(ChatConstants.TYPE_VOICE))) {
            // notify and useService are unboxed here, so a null in either throws.
            if (notify) {
                if (useService) {
                    ChatService.sendToSocket(roomId, fileId);
                } else {
                    App.getInstance().showChatNotification(roomId, fileId);
                }
            }

            // callUrl runs for every one-to-one media type, whether or not a notification was
            // shown.
            owner.callUrl(content);
        } else if (owner.groupId.contains("-") && (type.equals(ChatConstants.TYPE_GROUP_IMAGE) || type.equals(ChatConstants.TYPE_GROUP_VIDEO) || type.equals(ChatConstants.TYPE_GROUP_VOICE))) {
            owner.messageStore.updateGroupMessageStatus(owner.groupId, fileId, ChatConstants.GROUP_STATUS_DOWNLOADED);

        }

    }

    @Override
    public void onProgress(long byteSent, long byteTotal) {

    }

    @Override
    public void onFailure(int position, Header requested[],
                          byte[] active, Throwable error) {

        // Only the six media types listed are handled; any other type leaves the status unchanged
        // and broadcasts nothing.
        if (!owner.groupId.contains("-") && (type.equals(ChatConstants.TYPE_IMAGE) || type.equals(ChatConstants.TYPE_VIDEO)
                || type.equals(ChatConstants.TYPE_VOICE))) {

            owner.messageStore.updateMessageStatus(roomId, fileId, ChatConstants.STATUS_FAILED);

            BroadcastSender.sendReceived(App.getInstance(), fileId, ChatConstants.STATUS_FAILED,
                    ChatConstants.MEDIA_UPDATE);

        } else if (owner.groupId.contains("-") && (type.equals(ChatConstants.TYPE_GROUP_IMAGE) || type.equals(ChatConstants.TYPE_GROUP_VIDEO) || type.equals(ChatConstants.TYPE_GROUP_VOICE))) {

            owner.messageStore.updateGroupMessageStatus(owner.groupId, fileId, ChatConstants.STATUS_FAILED);

            BroadcastSender.sendReceived(App.getInstance(), fileId, ChatConstants.STATUS_FAILED,
                    ChatConstants.MEDIA_UPDATE);

        }
    }
}
