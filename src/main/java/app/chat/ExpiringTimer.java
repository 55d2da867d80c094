package app.chat;

import com.google.android.gms.common.internal.zzu;

/**
 * A simple timer that can be started, interrogated and reset.
 */
class ExpiringTimer {
    private final Clock clock;
    private long startTime;

    /**
     * Create a timer that's not yet running.
     *
     * @param clock A source of time.
     */
    public ExpiringTimer(Clock clock) {
        zzu.zzu(clock);
        this.clock = clock;
    }

    /**
     * Create and start a timer, with a known start time.
     *
     * @param clock A source of time.
     */
    public ExpiringTimer(Clock clock, long startTime) {
        zzu.zzu(clock);
        this.clock = clock;
        this.startTime = startTime;
    }

    public void start() {
        this.startTime = clock.currentTimeMillis();
    }

    public boolean isExpired(long expirationInterval) {
        if (startTime == 0) {
            return true;  // Not started is expired, rather than never expired.
        } else {
            return clock.currentTimeMillis() - startTime > expirationInterval;
        }
    }

    public void reset() {
        startTime = 0;
    }
}
