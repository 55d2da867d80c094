/*
 * Casts to the given type, yielding null instead of throwing when the value is not an instance of
 * it.
 */
package app.chat;

public class SafeCast {
	
	public static <T> T castOrNull(Object value, Class<T> type) {
		try {
			return ((T)type.cast(value));
		} catch (Exception ignored) {
			
		}
		return ((T)null);
	}

}
