package app.chat;

/**
 * Send failure: the data and timeout of the TcpSendArgs, the error, and flagged when it timed out.
 */
public class TcpSendFailureArgs extends BaseResult {

	private byte[] data;
	private int timeout;
	private Exception error;
	private boolean flagged;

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

	public Exception getError() {
		return error;
	}

	public void setError(Exception value) {
		error = value;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean value) {
		flagged = value;
	}
}
