package app.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * List helpers. asList hands back the
 * list itself, so that reads and writes go to it.
 */
public final class ListHelper {

	private ListHelper() {
	}

	public static int size(Collection<?> list) {
		return list.size();
	}

	public static <L extends List<?>> L asList(L list) {
		return list;
	}

	public static <T> void addAll(List<T> list, T[] values) {
		list.addAll(Arrays.asList(values));
	}

	public static <T> void addAll(List<T> list, Collection<? extends T> values) {
		list.addAll(values);
	}

	public static <T> T removeAt(List<T> list, int index) {
		return list.remove(index);
	}

	public static <T> void insert(List<T> list, int index, T value) {
		list.add(index, value);
	}

	/** A new list with the elements of array. */
	public static <T> ArrayList<T> copy(T[] array) {
		return new ArrayList<T>(Arrays.asList(array));
	}
}
