// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/** Panorama long-click callback. */
public interface zzu {
    void onStreetViewPanoramaLongClick(StreetViewPanoramaOrientation orientation);

    abstract class zza implements zzu {
    }
}
