package app.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the multicast delegates (ConsumerChain, FunctionChain, MulticastAction, ...). An object
 * a caller writes (overriding invoke) is one delegate; merge gives a new chain that holds the
 * delegates of both sides in order, and split gives a new chain without the other's delegates
 * (null when none are left). A chain is never changed after it is made, so one may be invoked
 * while another thread merges.
 */
public abstract class DelegateChain<T extends DelegateChain<T>> {

	private List<T> delegates;

	/** A new, empty chain of the same kind. */
	public abstract T newInstance();

	public abstract T self();

	/** The delegates in call order; a single delegate is its own list. */
	public List<T> getDelegates() {
		if (delegates == null) {
			return Collections.singletonList(self());
		}
		return delegates;
	}

	public T merge(T other) {
		ArrayList<T> list = new ArrayList<T>(getDelegates());
		list.addAll(other.getDelegates());
		return withDelegates(list);
	}

	/** Removes the last occurrence of each of other's delegates. */
	public T split(T other) {
		ArrayList<T> list = new ArrayList<T>(getDelegates());
		for (T d : other.getDelegates()) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) == d) {
					list.remove(i);
					break;
				}
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return withDelegates(list);
	}

	private T withDelegates(List<T> list) {
		T chain = newInstance();
		((DelegateChain<T>) chain).delegates = Collections.unmodifiableList(list);
		return chain;
	}
}
