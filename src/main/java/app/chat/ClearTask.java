package app.chat;

class ClearTask implements Runnable {
    final Dispatcher owner;
    final String key;

    ClearTask(final Dispatcher owner, final String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        // The key is cleared when the task runs, not when it is queued.
        this.owner.clear(this.key);
    }
}
