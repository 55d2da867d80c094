package app.chat;

/**
 * Server advice: the wait before the next connect poll (interval, ms) and what to do after a
 * failed poll (reconnect). Unset values leave the client's current ones.
 */
public class ClientConfig {
	private NullableInt timeoutConfig = new NullableInt();
	private RetryModeHolder transportConfig = new RetryModeHolder();

	public NullableInt getTimeoutConfig() {
		return timeoutConfig;
	}

	public RetryModeHolder getTransportConfig() {
		return transportConfig;
	}

	public void setTimeoutConfig(NullableInt value) {
		timeoutConfig = value;
	}

	public void setTransportConfig(RetryModeHolder value) {
		transportConfig = value;
	}
}
