/*
 * On each Timer tick, which runs on a background thread, this hands the callback to the owning
 * PeriodicTimer's Handler instead of calling it directly.
 */
package app.chat;

import java.util.TimerTask;

class PeriodicTimerTask extends TimerTask {
    final PeriodicTimer outer;
    private final ShowHideCallback callback;

    PeriodicTimerTask(final PeriodicTimer outer, final ShowHideCallback callback) {
        super();
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void run() {
        outer.handler.post(new TimerTickRunnable(this, callback));
    }
}
