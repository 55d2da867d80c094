/*
 * Does nothing when shown or hidden: both ShowHideCallback hooks are empty, and the class only
 * keeps the App reference.
 */
package app.chat;

import com.welvebex.welvebex.App;

public class CallSendIdleTask implements ShowHideCallback {
    final App app;

    public CallSendIdleTask(App app) {
        this.app = app;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
