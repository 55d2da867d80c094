// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.playlog.internal;

/** One event to log. */
public class LogEvent {
    private final long eventTime;
    private final String tag;
    private final byte[] store;
    private final String[] testCodes;

    public LogEvent(long eventTime, String tag, byte[] store, String... testCodes) {
        this.eventTime = eventTime;
        this.tag = tag;
        this.store = store;
        this.testCodes = testCodes;
    }
}
