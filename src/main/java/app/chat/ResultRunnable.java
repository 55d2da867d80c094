/*
 * Under the loader's lock, delivers the loader's result to the refresh task and removes the loader
 * from its manager's task list. Both happen only when the result's error code is -2.
 */
package app.chat;

class ResultRunnable implements Runnable  {
    final AdLoader owner;
    final AdRefreshTask callback;

    ResultRunnable(AdLoader adLoader, AdRefreshTask adRefreshTask) {
        this.owner = adLoader;
        this.callback = adRefreshTask;
    }

    @Override
    public void run() {
        synchronized (owner.lock) {
            if (owner.result.errorCode == -2) {
                owner.manager.getTasks().remove(owner);
                callback.loadResponse(owner.result);
            }
        }
    }
}
