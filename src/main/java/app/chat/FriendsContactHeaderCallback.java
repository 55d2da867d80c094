/*
 * Implements all three navigation callbacks as empty methods, so done, cancel and error outcomes
 * from the header are ignored.
 */
package app.chat;

// Empty callback
class FriendsContactHeaderCallback implements NavigationCallback {
    final FriendsContactFragment fragment;

    FriendsContactHeaderCallback(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {}
    @Override
    public void onCancel() {}
    @Override
    public void onError() {}
}
