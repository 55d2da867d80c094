// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

/** Status code of a call, with an optional message and resolution. */
public final class Status implements Result {
    public static final Status zzXP = new Status(0, null, null);
    public static final Status zzXR = new Status(13, null, null);
    public static final Status zzXS = new Status(15, null, null);

    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent resolution;

    public Status(int statusCode, String statusMessage, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }
}
