package app.chat;

/**
 * A timer that calls back once after a delay (see DelayedCallback).
 */
public abstract class BaseTimer {

	public abstract void start(int delay);

	public abstract boolean stop();
}
