/*
 * Casts each argument to a ConnectionEvent and passes it to the client's deliverConnection; any
 * exception thrown there is caught here and not passed on.
 */
package app.chat;

class WebSocketConnectionListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	WebSocketConnectionListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	public void invoke(Object arg) {
		handle((ConnectionEvent) arg);
	}

	public void handle(final ConnectionEvent connection) {
		try {
			this.client.deliverConnection(connection);
		}
		catch (Exception e) {
		}

	}
}
