// Stand-in for an image loader internal (package-private in the served Universal Image Loader 1.9.5,
// so app.chat can not use it) that the app.chat copy DisplayBitmapTask uses.
package app.chat;

import android.os.Handler;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/** Runs a display task on the handler's thread, or on the engine when there is no handler. */
final class TaskRunner {
    private TaskRunner() {
    }

    /** The task shows its bitmap through displayer itself, so displayer does not change where it runs. */
    static void runTask(Runnable task, BitmapDisplayer displayer, Handler handler, ImageEngine engine) {
        if (handler == null) {
            engine.fireCallback(task);
        } else {
            handler.post(task);
        }
    }
}
