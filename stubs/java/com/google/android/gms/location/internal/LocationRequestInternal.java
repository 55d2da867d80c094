// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location.internal;

import com.google.android.gms.location.LocationRequest;

/** A location request with the settings the service adds. */
public class LocationRequestInternal {
    private final LocationRequest request;

    LocationRequestInternal(LocationRequest request) {
        this.request = request;
    }

    public static LocationRequestInternal zzb(LocationRequest request) {
        return new LocationRequestInternal(request);
    }
}
