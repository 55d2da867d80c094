/*
 * Adapts a GoogleMap.OnMarkerClickListener to the zzn.zza callback type.
 */
package app.chat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.internal.zzi;

public class MarkerClickListenerStub extends zzn.zza {
    final GoogleMap map;
    final GoogleMap.OnMarkerClickListener listener;

    public MarkerClickListenerStub(GoogleMap map, GoogleMap.OnMarkerClickListener listener) {
        this.map = map;
        this.listener = listener;
    }

    @Override
    public boolean zza(zzi marker) {
        // Wraps the internal marker in a new Marker and returns the listener's boolean unchanged.
        return this.listener.onMarkerClick(new Marker(marker));
    }
}
