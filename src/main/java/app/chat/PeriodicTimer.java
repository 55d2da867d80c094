/*
 * Calls a ShowHideCallback's onHide on a fixed period. A java.util.Timer fires PeriodicTimerTask
 * on its own thread, and that task posts TimerTickRunnable to the Handler built here, so the
 * callback runs on the constructing thread. cancel stops both.
 */
package app.chat;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PeriodicTimer {
    Handler handler;
    Timer timer;
    TimerTask task;

    public PeriodicTimer(final long interval, final ShowHideCallback callback) {
        timer = new Timer();
        // The Handler binds to the current thread's Looper, so the constructor has to run on a
        // thread that has one.
        handler = new Handler();
        task = new PeriodicTimerTask(this, callback);
        // The first tick is immediate, then one every interval seconds; for example, 5 gives 5000
        // ms.
        timer.schedule(task, 0L, TimeUnit.SECONDS.toMillis(interval));
    }

    /**
     * Stops the task and the Timer's thread.
     */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
