package app.chat;

/**
 * Both hooks are empty, for places needing a ShowHideCallback that does nothing.
 */
class NoOpShowHideCallback implements ShowHideCallback {

    NoOpShowHideCallback(OtherUserProfileFragment fragment) {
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
