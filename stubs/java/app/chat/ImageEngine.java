// Stand-in for an image loader internal (package-private in the served Universal Image Loader 1.9.5,
// so app.chat can not use it) that the app.chat copy DisplayBitmapTask uses.
package app.chat;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs the loader's display callbacks that have no handler to post to. */
class ImageEngine {
    private final Executor callbackExecutor = Executors.newSingleThreadExecutor();

    void fireCallback(Runnable task) {
        callbackExecutor.execute(task);
    }
}
