package app.chat;

/**
 * Accept failure.
 */
public class FailureResult extends BaseResult {

	private Exception exception;

	public Exception getException() {
		return exception;
	}

	public void setException(Exception value) {
		exception = value;
	}
}
