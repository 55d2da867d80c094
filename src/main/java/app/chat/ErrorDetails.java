package app.chat;

/**
 * Raised when a WebSocket could not be opened.
 */
public class ErrorDetails {
	private Exception exception;

	public Exception getException() {
		return exception;
	}

	void setException(Exception value) {
		exception = value;
	}
}
