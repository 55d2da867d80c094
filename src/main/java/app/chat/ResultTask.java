package app.chat;

class ResultTask implements Runnable {
    final Dispatcher owner;
    final VariableResolver.Store.Callback callback;

    ResultTask(final Dispatcher owner, final VariableResolver.Store.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The snapshot is read when the task runs, not when it is created.
        this.callback.onResult(this.owner.getSnapshot());
    }
}
