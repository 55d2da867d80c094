package app.chat;

/**
 * Connect failure; data is the state given to the TaskRequest, flagged says it timed out.
 */
public class ConnectFailureResult extends BaseResult {

	private Object data;
	private Exception exception;
	private boolean flagged;

	public Object getData() {
		return data;
	}

	public void setData(Object value) {
		data = value;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception value) {
		exception = value;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean value) {
		flagged = value;
	}
}
