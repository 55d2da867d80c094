package app.chat;

/**
 * Base of the arguments passed to the client's static request/response hooks: the client the
 * hook fired for.
 */
public abstract class ClientEvent extends EventArgs {
	private BayeuxClient client;

	public BayeuxClient getClient() {
		return client;
	}

	public void setClient(BayeuxClient value) {
		client = value;
	}
}
