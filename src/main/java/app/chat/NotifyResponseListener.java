package app.chat;

class NotifyResponseListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	NotifyResponseListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	/**
	 * A wrong argument type throws ClassCastException here, outside the try.
	 */
	public void invoke(Object arg) {
		handle((ResponseResult) arg);
	}

	/**
	 * Exceptions from handleNotifyResponse are caught and logged here, not passed on.
	 */
	public void handle(final ResponseResult e) {
		try {
			this.client.handleNotifyResponse(e);
		}
		catch (Exception ex) {
			LogDispatcher.warn("Could not handle notify response.", ex);
		}

	}
}
