package app.chat;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

import java.util.TimerTask;

public class PollTask extends TimerTask {
    final OneToOneChatActivity activity;

    public PollTask(OneToOneChatActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // This runs on the timer thread, so the work is posted to the UI handler.
        this.activity.uiHandler.post(new PostRunnable(this));
    }
}
