// Stand-in for an image loader internal (package-private in the served Universal Image Loader 1.9.5,
// so app.chat can not use it) that the app.chat copy DisplayBitmapTask uses.
package app.chat;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

/** Shows a loaded bitmap in the request's view through its displayer and tells the listener. */
final class DisplayTask implements Runnable {
    private final Bitmap bitmap;
    private final LoadRequest request;
    private final ImageEngine engine;
    private final LoadedFrom loadedFrom;

    DisplayTask(Bitmap bitmap, LoadRequest request, ImageEngine engine, LoadedFrom loadedFrom) {
        this.bitmap = bitmap;
        this.request = request;
        this.engine = engine;
        this.loadedFrom = loadedFrom;
    }

    @Override
    public void run() {
        // A view that is gone gets nothing; its listener hears of the cancel.
        if (request.imageAware.isCollected()) {
            request.listener.onLoadingCancelled(request.uri, request.imageAware.getWrappedView());
            return;
        }
        request.options.getDisplayer().display(bitmap, request.imageAware, loadedFrom);
        request.listener.onLoadingComplete(request.uri, request.imageAware.getWrappedView(), bitmap);
    }
}
