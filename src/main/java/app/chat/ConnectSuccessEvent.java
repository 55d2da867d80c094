package app.chat;

/**
 * Arguments of the connect success callback: the transport the stream uses. The channel flag
 * tells whether the connect was a reconnect after a lost stream.
 */
public class ConnectSuccessEvent extends WebSyncEventArgs {
	private ConnectionType transport;
	private boolean channel;

	public ConnectionType getTransport() {
		return transport;
	}

	public boolean getChannel() {
		return channel;
	}

	void setTransport(ConnectionType value) {
		transport = value;
	}

	void setChannel(boolean value) {
		channel = value;
	}
}
