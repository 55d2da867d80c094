package app.chat;

public class ArrayUtils {
	/**
	 * Copies from index to the end. For example, ["a","b","c"] with index 1 gives ["b","c"], and
	 * an index equal to the length gives an empty array.
	 */
	public static String[] copyFrom(String[] array, int index) {
		return ArrayUtils.copyRange(array, index, ArrayHelper.length(array) - index);
	}
	
	public static String[] copyRange(String[] array, int index, int length) {
		String[] a = new String[length];
		for (int i = 0; i < length; i++) {
			a[i] = array[index + i];
		}
		
		return a;
	}
}
