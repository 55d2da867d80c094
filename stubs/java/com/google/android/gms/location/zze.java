// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location;

import android.app.PendingIntent;

/** Geofencing result callbacks. */
public interface zze {
    interface zza {
        void zza(int statusCode, String[] geofenceRequestIds);
    }

    interface zzb {
        void zza(int statusCode, PendingIntent pendingIntent);

        void zzb(int statusCode, String[] geofenceRequestIds);
    }
}
