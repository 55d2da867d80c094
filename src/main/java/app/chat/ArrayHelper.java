package app.chat;

import java.lang.reflect.Array;

/**
 * Array helpers: the length of any array (object or primitive), and a copy.
 */
public final class ArrayHelper {

	private ArrayHelper() {
	}

	/** The length of array, which is an array of any element type. */
	public static <T> int length(T array) {
		return Array.getLength(array);
	}

	public static int length(byte[] array) {
		return array.length;
	}

	public static byte[] copy(byte[] array) {
		return array.clone();
	}
}
