/*
 * Casts each argument to a ResponseResult and hands it to the client's handleConnectPoll.
 */
package app.chat;

class ConnectPollListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	ConnectPollListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	/**
	 * An argument of another type fails this cast, outside the try in handle, so that exception is
	 * not caught there.
	 */
	public void invoke(Object arg) {
		handle((ResponseResult) arg);
	}

	/**
	 * Exceptions from handleConnectPoll are caught and logged here, not passed on.
	 */
	public void handle(final ResponseResult response) {
		try {
			this.client.handleConnectPoll(response);
		}
		catch (Exception ex) {
			LogDispatcher.warn("Could not handle connect poll response.", ex);
		}

	}
}
