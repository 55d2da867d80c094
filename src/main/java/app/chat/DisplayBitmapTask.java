/*
 * Runnable that post-processes a bitmap served from memory and wraps the result in a DisplayTask
 * tagged MEMORY_CACHE. It then passes that task, with the request's displayer, the engine handler
 * and the engine, to TaskRunner.runTask.
 */
package app.chat;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

final class DisplayBitmapTask implements Runnable {

    private final Bitmap bitmap;
    private final LoadRequest request;
    private final Handler engineHandler;
    private final ImageEngine engine;

    public DisplayBitmapTask(ImageEngine engine, Bitmap bitmap, LoadRequest request, Handler handler) {
        this.engine = engine;
        this.bitmap = bitmap;
        this.request = request;
        engineHandler = handler;
    }

    @Override
    public void run() {
        Logger.debug("PostProcess image before displaying [%s]", request.uri);
        // The request options must supply a post-processor here, and its output, not the original
        // bitmap, is what goes into the DisplayTask.
        BitmapProcessor processor = request.options.getPostProcessor();
        Bitmap processedBitmap = processor.process(bitmap);
        DisplayTask displayed = new DisplayTask(processedBitmap, request, engine, LoadedFrom.MEMORY_CACHE);
        TaskRunner.runTask(displayed, request.options.getDisplayer(), engineHandler, engine);
    }
}
