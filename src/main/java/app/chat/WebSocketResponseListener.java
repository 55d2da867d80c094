/*
 * Casts each argument to a ResponseEvent and passes it to the client's deliverResponse; any
 * exception thrown there is caught here and not passed on.
 */
package app.chat;

class WebSocketResponseListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	WebSocketResponseListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	public void invoke(Object arg) {
		handle((ResponseEvent) arg);
	}

	public void handle(final ResponseEvent responseEvent) {
		try {
			this.client.deliverResponse(responseEvent);
		}
		catch (Exception e) {
		}

	}
}
