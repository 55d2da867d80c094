package app.chat;

import java.util.HashMap;
import java.util.List;

/**
 * TypeRef subclass whose generic type is HashMap<Integer, List<ListItem>>.
 */
class MemberListCacheA extends TypeRef<HashMap<Integer, List<ListItem>>> {
    final MapFragment owner;

    MemberListCacheA(MapFragment mapFragment) {
        this.owner = mapFragment;
    }
}
