package app.chat;

/**
 * Number and Guid parsing; the try forms put the result into a holder and say whether it parsed.
 */
public final class IntParser {

	private IntParser() {
	}

	public static int parse(String s) {
		return Integer.parseInt(s);
	}

	public static long parseLong(String s) {
		return Long.parseLong(s);
	}

	public static boolean tryParse(String s, ValueHolder result) {
		try {
			result.setValue(Integer.parseInt(s));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean parse(String s, LongHolder result) {
		try {
			result.setValue(Long.parseLong(s));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** "true" or "false", in any case. */
	public static boolean parse(String s, BooleanHolder result) {
		if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
			result.setValue(Boolean.parseBoolean(s));
			return true;
		}
		return false;
	}

	public static boolean parseGuid(String s, Holder<Guid> result) {
		try {
			result.setValue(new Guid(s));
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
