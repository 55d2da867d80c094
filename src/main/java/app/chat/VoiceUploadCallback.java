/*
 * Applies the outcome of a voice upload started by VoiceSendClickListener to the same row.
 * onDetailedEvent marks the message sent and, if the service is bound, forwards the built message
 * with action 1. onEvent marks the message failed and shows the upload button again for a retry.
 * Both restore the voice controls and hide the progress view.
 */
package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

class VoiceUploadCallback implements EventCallback {

    private final String contentType;
    /**
     * Holds the value VoiceSendClickListener read under its decoded column name: the database key
     * on failure and part of the payload on success.
     */
    private final String filePath;
    final VoiceSendClickListener outerListener;

    VoiceUploadCallback(VoiceSendClickListener outerListener, String contentType, String filePath) {
        this.outerListener = outerListener;
        this.contentType = contentType;
        this.filePath = filePath;
    }

    @Override
    public void onDetailedEvent(String stringEvent, String messageId, String webServerUuid, Object object, String groupId) {
        // Uses the row's group id rather than the groupId argument, and unlike MediaUploadCallback
        // it sets no sent icon.
        outerListener.holder.database.updateMessageStatus(outerListener.holder.currentMessage.getGroupId(), messageId, ChatConstants.sentStatus);
        outerListener.holder.currentMessage.setEditStatus(ChatConstants.sentStatus);
        if (outerListener.holder.outgoing && contentType.equals(ChatConstants.voiceType)) {
            outerListener.holder.currentMessage.setVoiceControlsVisibility(0);
            outerListener.holder.currentMessage.setProgressVisibility(8);
            outerListener.holder.holder.imageStatusProgress.setVisibility(outerListener.holder.currentMessage.getProgressVisibility());
        }
        if (MainActivity.getInstance().isServiceBound()) {
            // object must be a GroupChatMessageItem, since it is cast to read the message type.
            MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithPayload(webServerUuid, ((GroupChatMessageItem) object).getMessageType(), filePath, ChatDateUtils.currentDateTime(), outerListener.holder.currentMessage.getGroupId(), outerListener.holder.memberIdsJoined));
        }
    }

    @Override
    public void onEvent(String event, String messageId, Object object) {
        outerListener.holder.currentMessage.setEditStatus(ChatConstants.failedStatus);
        if (outerListener.holder.outgoing && contentType.equals(ChatConstants.voiceType)) {
            outerListener.holder.currentMessage.setVoiceControlsVisibility(0);
            outerListener.holder.currentMessage.setProgressVisibility(8);
            outerListener.holder.holder.imageStatusProgress.setVisibility(outerListener.holder.currentMessage.getProgressVisibility());
        }
        outerListener.holder.currentMessage.setMediaUploadVisibility(0);
        outerListener.holder.holder.uploadMediaButton.setVisibility(outerListener.holder.currentMessage.getMediaUploadVisibility());
        outerListener.holder.database.updateMessageStatus(outerListener.holder.currentMessage.getGroupId(), filePath, ChatConstants.failedStatus);
    }
}
