package app.chat;

class RequestEventListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	RequestEventListener(BayeuxClient owner, BayeuxClient client) {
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
