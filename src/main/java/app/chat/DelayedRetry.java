package app.chat;

/**
 * A handshake retry waiting for its delay: the connect request and the delay applied (ms).
 */
class DelayedRetry {
	private ConnectRequest connect;
	private int delay;

	public ConnectRequest getConnect() {
		return connect;
	}

	public int getDelay() {
		return delay;
	}

	public void setConnect(ConnectRequest value) {
		connect = value;
	}

	public void setDelay(int value) {
		delay = value;
	}
}
