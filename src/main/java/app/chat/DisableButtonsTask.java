/*
 * Runnable that puts the group chat screen into a busy state. It shows the indeterminate progress
 * indicator and disables the send, video, voice call, voice record, smiley and attachment buttons.
 */
package app.chat;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class DisableButtonsTask implements Runnable {
    final GroupChatActivity activity;

    public DisableButtonsTask(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setSupportProgressBarIndeterminateVisibility(true);
        activity.sendButton.setEnabled(false);
        activity.videoChatButton.setEnabled(false);
        activity.voiceCallButton.setEnabled(false);
        activity.voiceRecordButton.setEnabled(false);
        activity.smileyButton.setEnabled(false);
        activity.attachmentButton.setEnabled(false);
    }
}
