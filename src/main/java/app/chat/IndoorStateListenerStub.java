/*
 * Adapts a GoogleMap.OnIndoorStateChangeListener to the zzg.zza callback type and forwards each
 * event to the wrapped listener.
 */
package app.chat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.zzg;
import com.google.android.gms.maps.model.IndoorBuilding;

public class IndoorStateListenerStub extends zzg.zza {
    final GoogleMap map;
    final GoogleMap.OnIndoorStateChangeListener listener;

    public IndoorStateListenerStub(GoogleMap map, GoogleMap.OnIndoorStateChangeListener listener) {
        this.map = map;
        this.listener = listener;
    }

    @Override
    public void onIndoorBuildingFocused() {
        this.listener.onIndoorBuildingFocused();
    }

    @Override
    public void zza(com.google.android.gms.maps.model.internal.zzg internalBuilding) {
        GoogleMap.OnIndoorStateChangeListener listener = this.listener;
        com.google.android.gms.maps.model.IndoorBuilding building = new IndoorBuilding(internalBuilding);
        listener.onIndoorLevelActivated(building);
    }
}
