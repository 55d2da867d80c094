package app.chat;

/**
 * A span of time in milliseconds.
 */
public class Duration {

	private final long milliseconds;

	public Duration(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	public long getMilliseconds() {
		return milliseconds;
	}
}
