/*
 * Opens a message's media in the holder's image viewer when a view tagged with the video or image
 * type is clicked; views with any other tag are ignored.
 */
package app.chat;

import android.view.View;

class GroupChatMediaClickListener implements View.OnClickListener {

    final GroupChatMessageItem holder;

    GroupChatMediaClickListener(GroupChatMessageItem holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // getTag() must not be null here, since equals is called on it.
        if (v.getTag().equals(ChatConstants.videoType)) {
            holder.openImageViewer(holder.context, holder.currentMessage.getText(), holder.currentMessage.getMessageType(), holder.currentMessage.getGroupId());
        } else if (v.getTag().equals(ChatConstants.imageType)) {
            holder.openImageViewer(holder.context, holder.currentMessage.getGroupId(), ChatConstants.imageType, holder.currentMessage.getText());
        }
    }
}
