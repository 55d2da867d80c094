package app.chat;

public class StringBuilderUtils {
	public static StringBuilder appendString(StringBuilder builder, String value) {
		builder.append(value);
		return builder;
	}
	
	public static StringBuilder appendChar(StringBuilder builder, char value) {
		builder.append(value);
		return builder;
	}
	
	/**
	 * The last argument is a length, not an end index. For example, index 2 with length 3 appends
	 * chars 2 to 4.
	 */
	public static StringBuilder appendRange(StringBuilder builder, String value, int index, int length) {
		builder.append(value, index, index + length);
		return builder;
	}
}
