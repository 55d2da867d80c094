package app.chat;

// Empty callback
class EmptyCallback2 implements NavigationCallback {
    final FriendsContactFragment fragment;

    EmptyCallback2(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * All three navigation outcomes are ignored.
     */
    @Override
    public void onDone() {}
    @Override
    public void onCancel() {}
    @Override
    public void onError() {}
}
