package app.chat;

/**
 * Both hooks are empty, for places needing a ShowHideCallback that does nothing.
 */
class NoopLoadCallback implements ShowHideCallback {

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
