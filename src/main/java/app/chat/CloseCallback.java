/*
 * Navigation callback for the profile screen that acts only on cancel, where it has the fragment
 * collect and save its fields.
 */
package app.chat;

class CloseCallback implements NavigationCallback {

    CloseCallback(ProfileFragment fragment) {
        this.owner = fragment;
    }
    final ProfileFragment owner;
    @Override
    public void onDone() {
    }

    @Override
    public void onCancel() {
        owner.collectAndSave();

    }

    @Override
    public void onError() {
    }

}
