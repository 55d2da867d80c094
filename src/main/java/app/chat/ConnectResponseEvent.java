package app.chat;

/**
 * Arguments of the hook fired when a connect response arrives.
 */
public class ConnectResponseEvent extends HookResponseEvent {
	private ConnectRequest connect;

	public ConnectRequest getConnect() {
		return connect;
	}

	public void setConnect(ConnectRequest value) {
		connect = value;
	}
}
