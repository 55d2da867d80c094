package app.chat;

/**
 * Base of the TCP socket's request and result objects: dynamic values plus the caller's payload.
 */
public class BaseResult extends DynamicObject {

	private Object payload;

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}
}
