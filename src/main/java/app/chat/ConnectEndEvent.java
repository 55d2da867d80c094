package app.chat;

/**
 * Arguments of the hook fired after a connect request's callbacks have run.
 */
public class ConnectEndEvent extends HookEndEvent {
	private ConnectRequest connect;

	public ConnectRequest getConnect() {
		return connect;
	}

	public void setConnect(ConnectRequest value) {
		connect = value;
	}
}
