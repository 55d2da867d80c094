// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.internal.zzg;

/** An indoor building, backed by its delegate. */
public class IndoorBuilding {
    private final zzg delegate;

    public IndoorBuilding(zzg delegate) {
        this.delegate = delegate;
    }
}
