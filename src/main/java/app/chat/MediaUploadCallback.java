/*
 * Applies the outcome of a media upload started by MediaSendClickListener, updating the same row
 * through that listener's holder. onDetailedEvent marks the message sent in the database and the
 * model, hides the busy indicator and, if the service is bound, sends the built message to it with
 * action 1. onEvent marks the message failed and shows the retry button again, so the user can
 * click MediaSendClickListener once more.
 */
package app.chat;

import android.graphics.drawable.Drawable;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

class MediaUploadCallback implements EventCallback {

    private final String contentType;
    /**
     * Holds the value MediaSendClickListener read from the stored row under its decoded column
     * name; it is the database key on failure and part of the payload on success.
     */
    private final String filePath;
    final MediaSendClickListener outerListener;

    MediaUploadCallback(MediaSendClickListener outerListener, String contentType, String filePath) {
        this.outerListener = outerListener;
        this.contentType = contentType;
        this.filePath = filePath;
    }

    @Override
    public void onDetailedEvent(String stringEvent, String messageId, String webServerUuid, Object object, String groupId) {
        // The success path writes the status under the groupId argument, while onEvent uses
        // holder.groupId.
        outerListener.holder.database.updateMessageStatus(groupId, messageId, ChatConstants.sentStatus);
        outerListener.holder.currentMessage.setEditStatus(ChatConstants.sentStatus);
        if (outerListener.holder.outgoing && contentType.equals(ChatConstants.imageType)) {
            outerListener.holder.currentMessage.setGifVisibility(8);
            outerListener.holder.holder.gifView.setVisibility(outerListener.holder.currentMessage.getGifVisibility());
        } else if (outerListener.holder.outgoing && contentType.equals(ChatConstants.voiceType)) {
            outerListener.holder.currentMessage.setVoiceControlsVisibility(0);
            outerListener.holder.currentMessage.setProgressVisibility(8);
            outerListener.holder.holder.imageStatusProgress.setVisibility(8);
        } else if (outerListener.holder.outgoing && contentType.equals(ChatConstants.videoType)) {
            outerListener.holder.currentMessage.setGifVisibility(8);
            outerListener.holder.holder.gifView.setVisibility(8);
        }
        if (MainActivity.getInstance().isServiceBound()) {
            // object must be a GroupChatMessageItem, since it is cast to read the message type for
            // the payload.
            MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithPayload(webServerUuid, ((GroupChatMessageItem) object).getMessageType(), filePath, ChatDateUtils.currentDateTime(), groupId, outerListener.holder.memberIdsJoined));
            // The sent icon is set only when the service is bound, together with the send.
            Drawable drawable = App.getAppContext().getResources().getDrawable(R.drawable.msg_sent);
            outerListener.holder.holder.deliveryStatusImage.setImageDrawable(drawable);
        }
    }

    @Override
    public void onEvent(String event, String messageId, Object object) {
        outerListener.holder.currentMessage.setEditStatus(ChatConstants.failedStatus);
        // The same indicator reset as on success runs first, so a failed row never stays in its
        // busy state.
        if (outerListener.holder.outgoing && contentType.equals(ChatConstants.imageType)) {
            outerListener.holder.currentMessage.setGifVisibility(8);
            outerListener.holder.holder.gifView.setVisibility(outerListener.holder.currentMessage.getGifVisibility());
        } else if (outerListener.holder.outgoing && contentType.equals(ChatConstants.voiceType)) {
            outerListener.holder.currentMessage.setVoiceControlsVisibility(0);
            outerListener.holder.currentMessage.setProgressVisibility(8);
            outerListener.holder.holder.imageStatusProgress.setVisibility(outerListener.holder.currentMessage.getProgressVisibility());
        } else if (outerListener.holder.outgoing && contentType.equals(ChatConstants.videoType)) {
            outerListener.holder.currentMessage.setGifVisibility(8);
            outerListener.holder.holder.gifView.setVisibility(outerListener.holder.currentMessage.getGifVisibility());
        }
        // 0 is View.VISIBLE: the retry button reappears only on this failure path.
        outerListener.holder.currentMessage.setUploadFileVisibility(0);
        outerListener.holder.holder.uploadFileButton.setVisibility(outerListener.holder.currentMessage.getUploadFileVisibility());
        outerListener.holder.database.updateMessageStatus(outerListener.holder.groupId, filePath, ChatConstants.failedStatus);
    }
}
