package app.chat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TypeRef subclass whose generic type is HashMap<Integer, ArrayList<Venue>>.
 */
class FriendListCacheB extends TypeRef<HashMap<Integer, ArrayList<Venue>>> {
    final MapFragment owner;

    FriendListCacheB(MapFragment mapFragment) {
        this.owner = mapFragment;
    }
}
