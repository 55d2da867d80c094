/*
 * When hidden, re-checks network connectivity for the profile screen and fetches the check-in
 * status only if the device is online; showing does nothing.
 */
package app.chat;

import com.welvebex.welvebex.App;

class InitCallback implements ShowHideCallback {

    InitCallback(ProfileFragment fragment) {
        this.owner = fragment;
    }
    final ProfileFragment owner;
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        // A new checker is created on each hide, and the online flag stored on the fragment
        // reflects the result at that moment.
        owner.connectivity = new NetworkChecker(App.getAppContext());
        owner.isOnline = owner.connectivity.isConnected();
        if (owner.isOnline)
            owner.fetchCheckinStatus();
    }
}
