package app.chat;

/**
 * Arguments of a hook fired before a request is sent. A hook that sets the flag cancels the
 * request.
 */
public abstract class CancellableEvent extends ClientEvent {
	private boolean ok;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean value) {
		ok = value;
	}
}
