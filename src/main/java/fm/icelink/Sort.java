/*
 * Sorts an ArrayList in place with recursive quicksort, using the middle element as the pivot and
 * a comparator that returns a CompareResult. Only a Negative result places an element before the
 * pivot, so equal elements, or a null result, stay after it.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ListHelper;
import app.chat.WaitingImageCreator;

public class Sort
{
	/**
	 * Moves the pivot to the right end, gathers the Negative elements at storeIndex, then swaps
	 * the pivot into place and returns its index. Example: for [3,1,2] with pivot 1, the list
	 * becomes [3,2,1], neither 3 nor 2 is Negative, and the result is [1,2,3] with 0 returned.
	 */
	private static <T> int partition(ArrayList<T> list, int left, int right, int pivotIndex, WaitingImageCreator<T, T, CompareResult> comparator)
	{
		T pivotValue = ListHelper.asList(list).get(pivotIndex);
		swap(list, pivotIndex, right);
		int storeIndex = left;
		for (int i = left; i < right; i ++)
		{
			CompareResult result = comparator.invoke(ListHelper.asList(list).get(i), pivotValue);
			if (result != null && result.equals(CompareResult.Negative))
			{
				swap(list, i, storeIndex);
				storeIndex ++;
			}
		}
		swap(list, storeIndex, right);
		return storeIndex;
	}

	public static <T> void quickSort(ArrayList<T> list, WaitingImageCreator<T, T, CompareResult> comparator)
	{
		// For an empty list, right is -1, so the recursive call does nothing.
		quickSort(list, 0, ListHelper.size(list) - 1, comparator);
	}

	private static <T> void quickSort(ArrayList<T> list, int left, int right, WaitingImageCreator<T, T, CompareResult> comparator)
	{
		if (left < right)
		{
			// Taking the midpoint as left plus half the span avoids overflow that summing left and
			// right could cause.
			int pivotIndex = left + ((right - left) / 2);
			int pivotNewIndex = partition(list, left, right, pivotIndex, comparator);
			quickSort(list, left, pivotNewIndex - 1, comparator);
			quickSort(list, pivotNewIndex + 1, right, comparator);
		}
	}

	private static <T> void swap(ArrayList<T> list, int index1, int index2)
	{
		T item1 = ListHelper.asList(list).get(index1);
		ListHelper.asList(list).set(index1, ListHelper.asList(list).get(index2));
		ListHelper.asList(list).set(index2, item1);
	}

}
