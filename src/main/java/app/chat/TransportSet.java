package app.chat;

/**
 * The advice object of a message: general advice plus optional blocks for each transport, which
 * win over the general values while that transport is in use.
 */
public class TransportSet extends ClientConfig {
	private ClientConfig socket;
	private ClientConfig polling;
	private ClientConfig callback;

	public ClientConfig getSocket() {
		return socket;
	}

	public ClientConfig getPolling() {
		return polling;
	}

	public ClientConfig getCallback() {
		return callback;
	}

	public void setSocket(ClientConfig value) {
		socket = value;
	}

	public void setPolling(ClientConfig value) {
		polling = value;
	}

	public void setCallback(ClientConfig value) {
		callback = value;
	}
}
