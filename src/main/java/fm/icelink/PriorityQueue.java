package fm.icelink;

import java.util.ArrayList;

import app.chat.WaitingImageCreator;

/**
 * A binary min-heap ordered by a comparer: the item that compares Negative against all others is
 * at the head. Used by JitterBuffer.
 */
class PriorityQueue<T>
{
    private ArrayList<T> _items = new ArrayList<T>();
    private WaitingImageCreator<T, T, CompareResult> _comparer;

    public PriorityQueue(WaitingImageCreator<T, T, CompareResult> comparer)
    {
        _comparer = comparer;
    }

    private boolean less(int i, int j)
    {
        return _comparer.invoke(_items.get(i), _items.get(j)) == CompareResult.Negative;
    }

    private void swap(int i, int j)
    {
        T item = _items.get(i);
        _items.set(i, _items.get(j));
        _items.set(j, item);
    }

    public void enqueue(T item)
    {
        _items.add(item);
        int i = _items.size() - 1;
        while (i > 0 && less(i, (i - 1) / 2))
        {
            swap(i, (i - 1) / 2);
            i = (i - 1) / 2;
        }
    }

    /**
     * Removes and returns the head, or null when the queue is empty.
     */
    public T dequeue()
    {
        if (_items.isEmpty())
        {
            return null;
        }
        T head = _items.get(0);
        T last = _items.remove(_items.size() - 1);
        if (!_items.isEmpty())
        {
            _items.set(0, last);
            int i = 0;
            while (true)
            {
                int left = 2 * i + 1;
                int right = left + 1;
                int smallest = i;
                if (left < _items.size() && less(left, smallest)) smallest = left;
                if (right < _items.size() && less(right, smallest)) smallest = right;
                if (smallest == i) break;
                swap(i, smallest);
                i = smallest;
            }
        }
        return head;
    }

    /**
     * Returns the head without removing it, or null when the queue is empty.
     */
    public T peek()
    {
        return _items.isEmpty() ? null : _items.get(0);
    }

    /**
     * Whether an item that compares Equal to the given one is queued.
     */
    public boolean exists(T item)
    {
        for (T queued : _items)
        {
            if (_comparer.invoke(queued, item) == CompareResult.Equal)
            {
                return true;
            }
        }
        return false;
    }

    public int getCount()
    {
        return _items.size();
    }
}
