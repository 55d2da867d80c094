package app.chat;

/** Processes tasks under its lock (used by SynchronizedRunnable). */
abstract class TaskHost {
    final Object lock = new Object();

    abstract void process(HostTask task);
}
