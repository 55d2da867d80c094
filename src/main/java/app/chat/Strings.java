package app.chat;

import java.util.ArrayList;

/**
 * String helpers with .NET semantics, shared by the pub/sub client and fm.icelink:
 * format takes "{0}" placeholders, substring takes a start and a length.
 */
public final class Strings {

	public static final String EMPTY = "";

	private Strings() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int length(String s) {
		return s.length();
	}

	/** A part that is null counts as the empty string. */
	public static String concat(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces "{n}" with the n-th argument (null gives ""); "{{" and "}}" stand for
	 * single braces.
	 */
	public static String format(String format, Object... args) {
		StringBuilder sb = new StringBuilder(format.length() + 16);
		int i = 0;
		int n = format.length();
		while (i < n) {
			char c = format.charAt(i);
			if (c == '{') {
				if (i + 1 < n && format.charAt(i + 1) == '{') {
					sb.append('{');
					i += 2;
					continue;
				}
				int close = format.indexOf('}', i);
				if (close < 0) {
					throw new IllegalArgumentException("Input string was not in a correct format.");
				}
				int index = Integer.parseInt(format.substring(i + 1, close).trim());
				if (index >= args.length) {
					throw new IllegalArgumentException("Index must be less than the size of the argument list.");
				}
				Object arg = args[index];
				if (arg != null) {
					sb.append(arg);
				}
				i = close + 1;
			} else if (c == '}' && i + 1 < n && format.charAt(i + 1) == '}') {
				sb.append('}');
				i += 2;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/** The part of s that starts at start and is length characters long. */
	public static String substring(String s, int start, int length) {
		return s.substring(start, start + length);
	}

	public static int indexOf(String s, String value) {
		return s.indexOf(value);
	}

	public static int indexOf(String s, String value, StringComparison comparison) {
		if (comparison == StringComparison.OrdinalIgnoreCase) {
			return s.toLowerCase().indexOf(value.toLowerCase());
		}
		return s.indexOf(value);
	}

	public static String join(String separator, String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			if (values[i] != null) {
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	public static String join(String[] values) {
		return join(EMPTY, values);
	}

	/** Splits at every one of the separators; empty parts are kept. */
	public static String[] split(String s, char[] separators) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (contains(separators, s.charAt(i))) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String trimEnd(String s, char[] trimChars) {
		int end = s.length();
		while (end > 0 && contains(trimChars, s.charAt(end - 1))) {
			end--;
		}
		return s.substring(0, end);
	}

	public static String toLower(String s) {
		return s.toLowerCase();
	}

	public static String toUpper(String s) {
		return s.toUpperCase();
	}

	private static boolean contains(char[] chars, char c) {
		for (char x : chars) {
			if (x == c) {
				return true;
			}
		}
		return false;
	}
}
