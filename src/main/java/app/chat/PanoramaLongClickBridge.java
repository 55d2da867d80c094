package app.chat;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.internal.zzu;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * Forwards long clicks on the panorama to the listener given at construction. The orientation
 * object is passed through unchanged.
 */
public class PanoramaLongClickBridge extends zzu.zza {
    final StreetViewPanorama panorama;
    final StreetViewPanorama.OnStreetViewPanoramaLongClickListener listener;

    public PanoramaLongClickBridge(StreetViewPanorama paramStreetViewPanorama, StreetViewPanorama.OnStreetViewPanoramaLongClickListener paramOnStreetViewPanoramaLongClickListener)
    {
        panorama = paramStreetViewPanorama;
        listener = paramOnStreetViewPanoramaLongClickListener;
    }

    @Override
    public void onStreetViewPanoramaLongClick(StreetViewPanoramaOrientation paramStreetViewPanoramaOrientation)
    {
        // A null listener throws NullPointerException here, so the constructor must receive a
        // non-null one.
        listener.onStreetViewPanoramaLongClick(paramStreetViewPanoramaOrientation);
    }
}
