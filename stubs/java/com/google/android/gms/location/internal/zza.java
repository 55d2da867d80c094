// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

public class zza {
    /** A location call whose result is a Status. */
    public static abstract class if_ extends LocationServices.zza<Status> {
        protected if_(GoogleApiClient client) {
            super(client);
        }

        @Override
        protected Status createFailedResult(Status status) {
            return status;
        }
    }
}
