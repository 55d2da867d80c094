package app.chat;

/**
 * A connect poll waiting for its delay: the connect request and the flag the poll carries.
 */
class DelayedConnect {
	private ConnectRequest connect;
	private boolean flag;

	public ConnectRequest getConnect() {
		return connect;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setConnect(ConnectRequest value) {
		connect = value;
	}

	public void setFlag(boolean value) {
		flag = value;
	}
}
