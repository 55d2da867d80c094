package app.chat;

class ObjectListener extends ConsumerChain<Object> {

	final BayeuxClient owner;
	final BayeuxClient client;

	ObjectListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	/**
	 * Takes any object without a cast, and exceptions from handleObject stop here.
	 */
	public void invoke(Object arg) {
		try {
			BayeuxClient.handleObject(this.client, arg);
		}
		catch (Exception ex) {
		}

	}
}
