package app.chat;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/**
 * Undoes DisableViewsRunnable: hides progress and re-enables the same seven controls. Keep both
 * lists identical, and run this on the UI thread.
 */
public class EnableViewsRunnable implements Runnable {
    final OneToOneChatActivity activity;

    public EnableViewsRunnable(OneToOneChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setSupportProgressBarIndeterminateVisibility(false);
        this.activity.blockToggle.setEnabled(true);
        this.activity.sendButton.setEnabled(true);
        this.activity.videoChatButton.setEnabled(true);
        this.activity.voiceCallButton.setEnabled(true);
        this.activity.voiceRecordButton.setEnabled(true);
        this.activity.smileyButton.setEnabled(true);
        this.activity.attachButton.setEnabled(true);
    }
}
