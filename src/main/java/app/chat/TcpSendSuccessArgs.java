package app.chat;

/**
 * Send success: the data and timeout of the TcpSendArgs.
 */
public class TcpSendSuccessArgs extends BaseResult {

	private byte[] data;
	private int timeout;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] value) {
		data = value;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int value) {
		timeout = value;
	}
}
