package app.chat;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.zzv;

/**
 * Wraps the delegate that zza receives in a StreetViewPanorama and hands it to the ready callback
 * given at construction.
 */
public class PanoramaReadyBridge extends zzv.zza {
    final StreetViewPanoramaFragment.if_ host;
    final OnStreetViewPanoramaReadyCallback callback;

    public PanoramaReadyBridge(StreetViewPanoramaFragment.if_ paramHost, OnStreetViewPanoramaReadyCallback paramOnStreetViewPanoramaReadyCallback)
    {
        host = paramHost;
        callback = paramOnStreetViewPanoramaReadyCallback;
    }

    @Override
    public void zza(IStreetViewPanoramaDelegate paramIStreetViewPanoramaDelegate)
    {
        // A new wrapper is built on every call, so repeated calls give the callback distinct
        // objects over the delegate passed in.
        callback.onStreetViewPanoramaReady(new StreetViewPanorama(paramIStreetViewPanoramaDelegate));
    }
}
