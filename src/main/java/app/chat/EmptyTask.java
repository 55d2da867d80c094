/*
 * Keeps the App reference, but its show and hide hooks are both empty, so using it as a
 * ShowHideCallback has no effect.
 */
package app.chat;

import com.welvebex.welvebex.App;

public class EmptyTask implements ShowHideCallback {
    final App app;

    public EmptyTask(App app) {
        this.app = app;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
