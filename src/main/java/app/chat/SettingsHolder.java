package app.chat;

/**
 * Raised when a WebSocket has opened; carries the payload given in its ConnectionSettings.
 */
public class SettingsHolder {
	private Object payload;

	public Object getPayload() {
		return payload;
	}

	void setPayload(Object value) {
		payload = value;
	}
}
