/*
 * Timer task that posts a MainPostRunnable to the main activity's handler, so the checks run on
 * that handler's thread rather than the Timer's.
 */
package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

import java.util.TimerTask;

public class MainTimerTask extends TimerTask {

    final MainActivity activity;

    public MainTimerTask(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        activity.handler.post(new MainPostRunnable(this));
    }
}
