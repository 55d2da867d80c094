package app.chat;

class FrameListenerB extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	FrameListenerB(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	/**
	 * A wrong argument type throws ClassCastException here, outside the try.
	 */
	public void invoke(Object arg) {
		handle((RequestEvent) arg);
	}

	/**
	 * Exceptions from deliverEvent are caught and logged here, not passed on.
	 */
	public void handle(final RequestEvent event) {
		try {
			this.client.deliverEvent(event);
		}
		catch (Exception e) {
			LogDispatcher.warn("Could not deliver event.", e);
		}

	}
}
