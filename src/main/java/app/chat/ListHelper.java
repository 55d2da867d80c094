package app.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * List helpers. asList, toList, ensureList, getItems, items, view and elements hand back the
 * list itself, so that reads and writes go to it.
 */
public final class ListHelper {

	private ListHelper() {
	}

	public static int size(Collection<?> list) {
		return list.size();
	}

	public static int count(Collection<?> list) {
		return list.size();
	}

	public static int getCount(Collection<?> list) {
		return list.size();
	}

	public static <L extends List<?>> L asList(L list) {
		return list;
	}

	public static <L extends List<?>> L toList(L list) {
		return list;
	}

	public static <L extends List<?>> L ensureList(L list) {
		return list;
	}

	public static <L extends List<?>> L getItems(L list) {
		return list;
	}

	public static <L extends List<?>> L items(L list) {
		return list;
	}

	public static <L extends List<?>> L view(L list) {
		return list;
	}

	public static <L extends List<?>> L elements(L list) {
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

	public static <T> ArrayList<T> fromArray(T[] array) {
		return copy(array);
	}
}
