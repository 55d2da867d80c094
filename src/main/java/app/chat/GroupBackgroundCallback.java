/*
 * Completion callback for a GroupChatActivity. It marks the conversation read, then restyles the
 * screen by setting the window background to a fixed drawable and giving the attachment, smiley,
 * send and voice-record buttons the gray selector.
 */
package app.chat;

import android.graphics.drawable.Drawable;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupBackgroundCallback implements VoidCallback {
    final GroupChatActivity owner;

    public GroupBackgroundCallback(final GroupChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        // The read mark uses the owner's dialogsId and happens before any resource lookup.
        this.owner.chatDatabase.markRead(this.owner.dialogsId);
        final Drawable d = this.owner.getResources().getDrawable(R.drawable.mypic24);
        this.owner.getWindow().setBackgroundDrawable(d);
        // Each button gets its own getDrawable call.
        this.owner.attachmentButton.setBackgroundDrawable(this.owner.getResources().getDrawable(
                R.drawable.button_selector_gray));
        this.owner.smileyButton.setBackgroundDrawable(this.owner.getResources().getDrawable(R.drawable.button_selector_gray));
        this.owner.sendButton.setBackgroundDrawable(this.owner.getResources().getDrawable(R.drawable.button_selector_gray));
        this.owner.voiceRecordButton.setBackgroundDrawable(this.owner.getResources().getDrawable(R.drawable.button_selector_gray));
    }

}
