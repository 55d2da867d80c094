package app.chat;

/**
 * Long to String.
 */
public final class LongFormatter {

	private LongFormatter() {
	}

	public static String format(long value) {
		return Long.toString(value);
	}

	public static String longToString(Long value) {
		return value.toString();
	}
}
