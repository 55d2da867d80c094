package app.chat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TypeRef subclass whose generic type is HashMap<Integer, ArrayList<Venue>>.
 */
class FriendListCacheA extends TypeRef<HashMap<Integer, ArrayList<Venue>>> {
    final MapFragment owner;

    FriendListCacheA(MapFragment mapFragment) {
        this.owner = mapFragment;
    }
}
