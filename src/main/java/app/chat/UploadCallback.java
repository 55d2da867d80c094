/*
 * Receives the result of a retried video upload and brings the database, the list item and the
 * screen in line with it. onDetailedEvent handles success: it stores the returned uuid, marks the
 * message sent in the item and database, broadcasts the change and starts follow-up delivery work.
 * onEvent handles failure by hiding the spinner, showing the retry button and marking the message
 * failed.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.OneToOneChatActivity;
import com.welvebex.welvebex.messages.CheckDelivered;
import com.welvebex.welvebex.services.ChatService;

class UploadCallback implements EventCallback {
    final VideoUploadClickListener owner;
    private final String filePath;
    private final String messageId;
    private final String sentTime;

    /**
     * The messageId slot receives the conversation id from VideoUploadClickListener and must be
     * numeric, since both handlers parse or pass it as that id; filePath receives the bare file
     * name.
     */
    UploadCallback(VideoUploadClickListener owner, String messageId, String filePath, String sentTime) {
        this.owner = owner;
        this.messageId = messageId;
        this.filePath = filePath;
        this.sentTime = sentTime;
    }

    @Override
    public void onDetailedEvent(String eventName, String messageId, String uuid, Object extraData, String contentType) {
        // extraData is expected to be the SentVideoItem passed to the upload task; any other type
        // throws ClassCastException.
        SentVideoItem tContent = (SentVideoItem) extraData;
        tContent.setUuid(uuid);
        tContent.setText(ChatConstants.STATUS_SENT);
        owner.owner.dbHelper.updateCustomMessageId(Integer.parseInt(this.messageId), uuid, messageId);
        owner.owner.dbHelper.updateMessageDelivered(this.messageId, messageId, ChatConstants.STATUS_SENT);
        owner.owner.dbHelper.updateMessageFailed(this.messageId, messageId, ChatConstants.STATUS_SENT);
        BroadcastSender.sendReceived(App.getInstance(), messageId, ChatConstants.STATUS_SENT, "notify_adapter");
        // The chat session is started only where ChatService reports support; CheckDelivered is
        // created either way.
        if (ChatService.isSupported())
            App.getInstance().startChatSession(Integer.parseInt(this.messageId), owner.owner.context, uuid, this.filePath, this.sentTime, messageId, ChatConstants.STATUS_QUEUED);
        new CheckDelivered(OneToOneChatActivity.activity, messageId, uuid, String.valueOf(this.messageId));
    }

    @Override
    public void onEvent(String eventName, String messageId, Object extraData) {
        // Acts on the holder last bound by the item; the context cast below throws unless the item
        // was built with a OneToOneChatActivity.
        owner.owner.currentItem.setViewType(View.GONE);
        owner.owner.holder.progressView.setVisibility(owner.owner.currentItem.getProgressVisibility());
        owner.owner.currentItem.setPosition(View.VISIBLE);
        owner.owner.holder.uploadButton.setVisibility(owner.owner.currentItem.getButtonVisibility());
        owner.owner.dbHelper.updateMessageFailed(this.messageId, owner.owner.messageId, ChatConstants.STATUS_FAILED);
        owner.owner.setDate(ChatConstants.STATUS_FAILED);
        BroadcastSender.sendReceived(App.getInstance(), owner.owner.messageId, ChatConstants.STATUS_FAILED, "notify_adapter");
        ((OneToOneChatActivity) owner.owner.context).refreshAdapter();
    }
}
