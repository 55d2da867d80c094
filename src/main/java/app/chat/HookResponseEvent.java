package app.chat;

/**
 * Arguments of a hook fired when a response arrives: the error, if any, and the response message.
 */
public abstract class HookResponseEvent extends ClientEvent {
	private Exception exception;
	private BayeuxMessage message;

	public Exception getException() {
		return exception;
	}

	public BayeuxMessage getMessage() {
		return message;
	}

	public void setException(Exception value) {
		exception = value;
	}

	public void setMessage(BayeuxMessage value) {
		message = value;
	}
}
