package app.chat;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/**
 * Shows progress and disables the controls that EnableViewsRunnable re-enables. Because it touches
 * views, it must run on the UI thread.
 */
public class DisableViewsRunnable implements Runnable {
    final OneToOneChatActivity activity;

    public DisableViewsRunnable(OneToOneChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setSupportProgressBarIndeterminateVisibility(true);
        this.activity.blockToggle.setEnabled(false);
        this.activity.sendButton.setEnabled(false);
        this.activity.videoChatButton.setEnabled(false);
        this.activity.voiceCallButton.setEnabled(false);
        this.activity.voiceRecordButton.setEnabled(false);
        this.activity.smileyButton.setEnabled(false);
        this.activity.attachButton.setEnabled(false);
    }
}
