/*
 * Casts each argument to a MessageResult and hands it to the client's deliverMessageResult.
 */
package app.chat;

class MessageResultListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	MessageResultListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	/**
	 * An argument of another type fails this cast, outside the catch in handle.
	 */
	public void invoke(Object arg) {
		handle((MessageResult) arg);
	}

	/**
	 * Exceptions from deliverMessageResult are caught and logged here, not passed on.
	 */
	public void handle(final MessageResult messageResult) {
		try {
			this.client.deliverMessageResult(messageResult);
		}
		catch (Exception e) {
			LogDispatcher.warn("Could not deliver message result.", e);
		}

	}
}
