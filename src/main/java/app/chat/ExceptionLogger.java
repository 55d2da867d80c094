package app.chat;

/**
 * Logs an exception that a handler threw and nobody handled, with where it was raised.
 */
public final class ExceptionLogger {

	private ExceptionLogger() {
	}

	public static void log(Exception ex, String where) {
		LogDispatcher.error(Strings.format("Unhandled exception in {0}.", where), ex);
	}
}
