/*
 * Casts each argument to ChannelReceiveArgs and passes it to the client's onDefaultReceive;
 * exceptions from that call are caught and not passed on.
 */
package app.chat;

class SettingsListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	SettingsListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	public void invoke(Object arg) {
		handle((ChannelReceiveArgs) arg);
	}

	public void handle(final ChannelReceiveArgs message) {
		try {
			this.client.onDefaultReceive(message);
		}
		catch (Exception ex) {
		}

	}
}
