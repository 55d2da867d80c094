package app.chat;

/**
 * What a retry policy is told: the retry attempt (0 for the first) and the last delay used, in
 * milliseconds.
 */
public class RetryContext {
	private int attempt;
	private int last;

	public int getAttempt() {
		return attempt;
	}

	public int getLast() {
		return last;
	}

	public void setAttempt(int value) {
		attempt = value;
	}

	public void setLast(int value) {
		last = value;
	}
}
