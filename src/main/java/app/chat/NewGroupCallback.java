/*
 * ChatMarker implementation that only holds a reference to the map fragment.
 */
package app.chat;

class NewGroupCallback implements ChatMarker {
    final MapFragment owner;

    NewGroupCallback(MapFragment mapFragment) {
        this.owner = mapFragment;
    }
}
