/*
 * Passes any argument unchanged to the client's deliverDelayed, catching whatever that throws and
 * not passing it on.
 */
package app.chat;

class ObjectListener extends ConsumerChain<Object> {

	final BayeuxClient owner;
	final BayeuxClient client;

	ObjectListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	public void invoke(Object arg) {
		try {
			this.client.deliverDelayed(arg);
		}
		catch (Exception ex) {
		}

	}
}
