/*
 * Runs owner.process(task) while holding owner.lock, so it never overlaps other code synchronized
 * on that lock.
 */
package app.chat;

class SynchronizedRunnable implements Runnable {
    final TaskHost owner;
    final HostTask task;

    SynchronizedRunnable(TaskHost owner, HostTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (this.owner.lock) {
            this.owner.process(this.task);
        }
    }
}
