/*
 * ObjectCallback whose completion, string-result and object-result hooks all ignore their input.
 */
package app.chat;

import com.welvebex.welvebex.App;

public class NoOpCallback implements ObjectCallback {
    final App app;

    public NoOpCallback(App app) {
        this.app = app;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(String response) {
    }

    @Override
    public void onObjectResult(Object result) {
    }
}
