// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.internal.zzi;

/** A map marker, backed by its delegate. */
public class Marker {
    private final zzi delegate;

    public Marker(zzi delegate) {
        this.delegate = delegate;
    }
}
