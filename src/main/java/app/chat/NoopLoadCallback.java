package app.chat;

/**
 * Both hooks are empty, for places needing a LoadCallback2 that does nothing.
 */
class NoopLoadCallback implements LoadCallback2 {

    NoopLoadCallback(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
