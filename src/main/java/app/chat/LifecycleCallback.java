/*
 * Navigation callback for the map fragment that ignores done and cancel and returns the fragment
 * to idle only on error.
 */
package app.chat;

class LifecycleCallback implements NavigationCallback {
    final MapFragment owner;

    LifecycleCallback(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError() {
        owner.onIdle();
    }
}
