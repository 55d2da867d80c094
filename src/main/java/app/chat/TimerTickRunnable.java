package app.chat;

class TimerTickRunnable implements Runnable {
    final PeriodicTimerTask outer;
    private final ShowHideCallback callback;

    TimerTickRunnable(PeriodicTimerTask timerTask, ShowHideCallback loadCallback) {
        this.outer = timerTask;
        this.callback = loadCallback;
    }

    @Override
    public void run() {
        // Every tick calls onHide on the Handler's thread.
        this.callback.onHide();
    }
}
