// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/**
 * Rate limit for container refreshes: up to maxTokens loads, one token back every refillMs, and at
 * least minIntervalMs between two loads.
 */
public class RetryRefreshPolicy implements ConnectivityChecker {
    private final int maxTokens;
    private final long refillMs;
    private final long minIntervalMs;
    private final String name;
    private final TaskExecutor executor;
    private double tokens;
    private long lastRefill;
    private long lastGranted;

    public RetryRefreshPolicy(int maxTokens, long refillMs, long minIntervalMs, String name, TaskExecutor executor) {
        this.maxTokens = maxTokens;
        this.refillMs = refillMs;
        this.minIntervalMs = minIntervalMs;
        this.name = name;
        this.executor = executor;
        this.tokens = maxTokens;
    }

    @Override
    public synchronized boolean isReady() {
        long now = System.currentTimeMillis();
        if (lastGranted != 0 && now - lastGranted < minIntervalMs) {
            return false;
        }
        if (lastRefill != 0) {
            tokens = Math.min(maxTokens, tokens + (double) (now - lastRefill) / refillMs);
        }
        lastRefill = now;
        if (tokens < 1) {
            return false;
        }
        tokens--;
        lastGranted = now;
        return true;
    }
}
