// Stand-in for an image loader internal (package-private in the served Universal Image Loader 1.9.5,
// so app.chat can not use it) that the app.chat copy DisplayBitmapTask uses.
package app.chat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** One image request: its address, the view it goes to, its options and its listener. */
final class LoadRequest {
    final String uri;
    final ImageAware imageAware;
    final DisplayImageOptions options;
    final ImageLoadingListener listener;

    LoadRequest(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
        this.uri = uri;
        this.imageAware = imageAware;
        this.options = options;
        this.listener = listener;
    }
}
