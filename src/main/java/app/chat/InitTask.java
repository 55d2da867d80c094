/*
 * On hide, builds a NetworkChecker and stores it and its connectivity result on the App. It
 * reports a status change for the given id and value only when connected.
 */
package app.chat;

import com.welvebex.welvebex.App;

public class InitTask implements ShowHideCallback {
    final App app;

    private final int id;
    private final String value;

    public InitTask(App app, int id, String value) {
        this.app = app;
        this.id = id;
        this.value = value;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

        // Each call to onHide replaces any previously stored checker with a new one.
        app.locationTracker = new NetworkChecker(App.getAppContext());

        app.locationEnabled = app.locationTracker.isConnected();

        if (app.locationEnabled)
            app.handleStatusChange(id, value);

    }
}
