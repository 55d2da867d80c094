// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.playlog.internal;

/** Who logs: the app and its log source. */
public class PlayLoggerContext {
    private final String packageName;
    private final int packageVersionCode;
    private final int logSource;
    private final String uploadAccountName;
    private final String loggingId;
    private final boolean logAndroidId;

    public PlayLoggerContext(String packageName, int packageVersionCode, int logSource, String uploadAccountName, String loggingId, boolean logAndroidId) {
        this.packageName = packageName;
        this.packageVersionCode = packageVersionCode;
        this.logSource = logSource;
        this.uploadAccountName = uploadAccountName;
        this.loggingId = loggingId;
        this.logAndroidId = logAndroidId;
    }
}
