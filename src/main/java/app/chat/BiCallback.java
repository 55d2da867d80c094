package app.chat;

/**
 * Two-argument multicast callback: invoke calls every delegate in turn.
 */
public class BiCallback<A, B> extends DelegateChain<BiCallback<A, B>> {

	@Override
	public BiCallback<A, B> newInstance() {
		return new BiCallback<A, B>();
	}

	@Override
	public BiCallback<A, B> self() {
		return this;
	}

	public void invoke(A a, B b) {
		for (BiCallback<A, B> d : getDelegates()) {
			d.invoke(a, b);
		}
	}
}
