package app.chat;

class TimerTickRunnable implements Runnable {
    final PeriodicTimerTask outer;
    private final LoadCallback2 callback;

    TimerTickRunnable(PeriodicTimerTask timerTask, LoadCallback2 loadCallback) {
        this.outer = timerTask;
        this.callback = loadCallback;
    }

    @Override
    public void run() {
        // Every tick calls onHide on the Handler's thread.
        this.callback.onHide();
    }
}
