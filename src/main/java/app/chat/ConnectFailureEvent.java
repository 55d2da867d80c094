package app.chat;

/**
 * Arguments of the connect failure callback; setting retry asks for another handshake. The
 * channel flag tells whether the connect was a reconnect after a lost stream.
 */
public class ConnectFailureEvent extends ErrorInfo {
	private boolean channel;

	public boolean getChannel() {
		return channel;
	}

	void setChannel(boolean value) {
		channel = value;
	}
}
