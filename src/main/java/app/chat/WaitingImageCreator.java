package app.chat;

import java.util.Iterator;

/**
 * Two-argument function delegate; like MulticastFunction, a chain answers with its first
 * delegate's result (null when empty).
 */
public class WaitingImageCreator<A, B, R> extends DelegateChain<WaitingImageCreator<A, B, R>> {

	@Override
	public WaitingImageCreator<A, B, R> newInstance() {
		return new WaitingImageCreator<A, B, R>();
	}

	@Override
	public WaitingImageCreator<A, B, R> self() {
		return this;
	}

	public R invoke(A a, B b) {
		Iterator<WaitingImageCreator<A, B, R>> i = getDelegates().iterator();
		return i.hasNext() ? i.next().invoke(a, b) : null;
	}
}
