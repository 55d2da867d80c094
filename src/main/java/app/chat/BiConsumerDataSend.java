package app.chat;

/**
 * Three-argument multicast callback: invoke calls every delegate in turn.
 */
public class BiConsumerDataSend<A, B, C> extends DelegateChain<BiConsumerDataSend<A, B, C>> {

	@Override
	public BiConsumerDataSend<A, B, C> newInstance() {
		return new BiConsumerDataSend<A, B, C>();
	}

	@Override
	public BiConsumerDataSend<A, B, C> self() {
		return this;
	}

	public void invoke(A a, B b, C c) {
		for (BiConsumerDataSend<A, B, C> d : getDelegates()) {
			d.invoke(a, b, c);
		}
	}
}
