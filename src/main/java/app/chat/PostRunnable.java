package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

class PostRunnable implements Runnable {
    final PollTask task;

    PostRunnable(PollTask task) {
        super();
        this.task = task;
    }
    @Override
    public void run() {
        // Only queries whether the service is bound, and the answer is dropped.
        MainActivity.getInstance().isServiceBound();
    }
}
