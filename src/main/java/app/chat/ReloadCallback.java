/*
 * On hide, copies the profile fragment's current check-in text into the given preferences object
 * as table key C; showing does nothing.
 */
package app.chat;

class ReloadCallback implements ShowHideCallback {

    ReloadCallback(ProfileFragment fragment, UserPrefs p) {
        this.owner = fragment;
        this.navigator = p;
    }
    final ProfileFragment owner;
    private final UserPrefs navigator;
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        navigator.setTableKeyC(owner.checkinText);
    }
}
