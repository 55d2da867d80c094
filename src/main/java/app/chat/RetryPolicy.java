package app.chat;

/**
 * Computes the delay before a failed handshake is retried: 0 for the first attempt, then the last
 * delay doubled (starting at 500 ms), capped at 10000 ms.
 */
public class RetryPolicy {
	public int computeDelay(RetryContext context) {
		if (context.getAttempt() == 0) {
			return 0;
		}
		if (context.getLast() <= 0) {
			return 500;
		}
		return Math.min(context.getLast() * 2, 10000);
	}
}
