package app.chat;

/**
 * Five-argument multicast callback: invoke calls every delegate in turn.
 */
public class RtpPacketHandler<A, B, C, D, E> extends DelegateChain<RtpPacketHandler<A, B, C, D, E>> {

	@Override
	public RtpPacketHandler<A, B, C, D, E> newInstance() {
		return new RtpPacketHandler<A, B, C, D, E>();
	}

	@Override
	public RtpPacketHandler<A, B, C, D, E> self() {
		return this;
	}

	public void invoke(A a, B b, C c, D d, E e) {
		for (RtpPacketHandler<A, B, C, D, E> h : getDelegates()) {
			h.invoke(a, b, c, d, e);
		}
	}
}
