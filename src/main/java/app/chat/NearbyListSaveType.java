package app.chat;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * TypeToken subclass whose generic type is HashMap<Integer, List<ListItem>>.
 */
class NearbyListSaveType extends TypeToken<HashMap<Integer, List<ListItem>>> {
    final MapFragment owner;

    NearbyListSaveType(MapFragment mapFragment) {
        this.owner = mapFragment;
    }
}
