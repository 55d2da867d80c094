package app.chat;

import java.util.HashMap;
import java.util.List;

/**
 * TypeRef subclass whose generic type is HashMap<Integer, List<ListItem>>.
 */
class MemberListCacheB extends TypeRef<HashMap<Integer, List<ListItem>>> {
    final MapFragment owner;

    MemberListCacheB(MapFragment mapFragment) {
        this.owner = mapFragment;
    }
}
