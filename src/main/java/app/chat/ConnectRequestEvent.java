package app.chat;

/**
 * Arguments of the hook fired before a connect request is sent.
 */
public class ConnectRequestEvent extends CancellableEvent {
	private ConnectRequest connect;

	public ConnectRequest getConnect() {
		return connect;
	}

	public void setConnect(ConnectRequest value) {
		connect = value;
	}
}
