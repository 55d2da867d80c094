package app.chat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzm;

/**
 * Wraps the map delegate that zza receives in a GoogleMap and passes it to the ready callback.
 */
public class MapReadyBridge extends zzm.zza {
    final SupportMapFragment.if_ host;
    final OnMapReadyCallback callback;

    public MapReadyBridge(SupportMapFragment.if_ paramHost, OnMapReadyCallback paramOnMapReadyCallback)
    {
        host = paramHost;
        callback = paramOnMapReadyCallback;
    }

    @Override
    public void zza(IGoogleMapDelegate paramIGoogleMapDelegate)
    {
        // A new GoogleMap is built on every call; a null callback throws here.
        callback.onMapReady(new GoogleMap(paramIGoogleMapDelegate));
    }
}
