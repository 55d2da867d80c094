/*
 * Image-loading listener. When an image finishes loading, it runs the default handling and then
 * sends a group-refresh broadcast through BroadcastSender.
 */
package app.chat;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.graphics.Bitmap;
import android.view.View;

import com.welvebex.welvebex.App;

public class GroupImageLoadListener extends SimpleImageLoadingListener {

    final App app;

    public GroupImageLoadListener(App app) {
        this.app = app;
    }

    @Override
    public void onLoadingComplete(final String imageUri,
                                  View view, final Bitmap loadedImage) {

        // Superclass handling runs first, then the broadcast. The loaded bitmap and URI are not
        // passed on.
        super.onLoadingComplete(imageUri, view, loadedImage);

        BroadcastSender.sendRefreshGroup(App.getInstance());
    }

}
