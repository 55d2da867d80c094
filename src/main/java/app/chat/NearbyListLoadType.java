package app.chat;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TypeToken subclass whose generic type is HashMap<Integer, ArrayList<Venue>>.
 */
class NearbyListLoadType extends TypeToken<HashMap<Integer, ArrayList<Venue>>> {
    final MapFragment owner;

    NearbyListLoadType(MapFragment mapFragment) {
        this.owner = mapFragment;
    }
}
