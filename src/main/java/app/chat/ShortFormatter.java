package app.chat;

public class ShortFormatter {
	/**
	 * A null value throws NullPointerException.
	 */
	public static String shortToString(Short value) {
		return value.toString();
	}
}
