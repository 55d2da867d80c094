package app.chat;

/**
 * Four-argument multicast callback: invoke calls every delegate in turn.
 */
public class DataReceiveHandler<A, B, C, D> extends DelegateChain<DataReceiveHandler<A, B, C, D>> {

	@Override
	public DataReceiveHandler<A, B, C, D> newInstance() {
		return new DataReceiveHandler<A, B, C, D>();
	}

	@Override
	public DataReceiveHandler<A, B, C, D> self() {
		return this;
	}

	public void invoke(A a, B b, C c, D d) {
		for (DataReceiveHandler<A, B, C, D> h : getDelegates()) {
			h.invoke(a, b, c, d);
		}
	}
}
