// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.internal.zzi;

/** Marker-click callback. */
public interface zzn {
    boolean zza(zzi marker);

    abstract class zza implements zzn {
    }
}
