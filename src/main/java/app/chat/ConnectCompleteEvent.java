package app.chat;

/**
 * Arguments of the connect complete callback. The channel flag tells whether the connect was a
 * reconnect after a lost stream.
 */
public class ConnectCompleteEvent extends BaseCompleteArgs {
	private boolean channel;

	public boolean getChannel() {
		return channel;
	}

	void setChannel(boolean value) {
		channel = value;
	}
}
