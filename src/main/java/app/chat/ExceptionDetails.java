package app.chat;

/**
 * Raised when an open WebSocket fails: closed by the peer, broken, or a reply that did not come
 * in time.
 */
public class ExceptionDetails {
	private Exception exception;

	public Exception getException() {
		return exception;
	}

	void setException(Exception value) {
		exception = value;
	}
}
