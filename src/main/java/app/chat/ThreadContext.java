package app.chat;

/**
 * The calling thread's id, as text.
 */
public final class ThreadContext {

	private ThreadContext() {
	}

	public static String getCurrentId() {
		return Long.toString(Thread.currentThread().getId());
	}
}
