// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/** Turns a geofencing status code into a Status. */
public final class LocationStatusCodes {
    public static Status zzgB(int statusCode) {
        return statusCode == 0 ? Status.zzXP : new Status(statusCode, null, null);
    }
}
