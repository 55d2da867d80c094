package app.chat;

/** A task a {@link TaskHost} processes (used by SynchronizedRunnable). */
interface HostTask {
}
