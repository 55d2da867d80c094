// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/** A street view panorama, backed by its delegate. */
public class StreetViewPanorama {
    private final IStreetViewPanoramaDelegate delegate;

    public StreetViewPanorama(IStreetViewPanoramaDelegate delegate) {
        this.delegate = delegate;
    }

    public interface OnStreetViewPanoramaLongClickListener {
        void onStreetViewPanoramaLongClick(StreetViewPanoramaOrientation orientation);
    }
}
