package app.chat;

import com.welvebex.welvebex.App;

/**
 * Load callback whose show and hide steps both do nothing.
 */
public class IdleTask2 implements LoadCallback2 {
    final App app;

    public IdleTask2(App app) {
        this.app = app;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
