package app.chat;

class ProgressListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	ProgressListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	/**
	 * A wrong argument type throws ClassCastException here, outside the try.
	 */
	public void invoke(Object arg) {
		handle((SendResult) arg);
	}

	/**
	 * Exceptions from handleSendResult are caught and logged here, not passed on.
	 */
	public void handle(final SendResult sendResult) {
		try {
			this.client.handleSendResult(sendResult);
		}
		catch (Exception e2) {
			LogDispatcher.warn("handleSendResult failed", e2);
		}

	}
}
