/*
 * Image loading listener for the profile screen that reacts only to success, setting the screen's
 * hasLargeImage flag once a bitmap has loaded.
 */
package app.chat;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.graphics.Bitmap;
import android.view.View;

import com.welvebex.welvebex.activities.ChatProfileView;

public class ProfileImageLoadListener extends SimpleImageLoadingListener {
    final ChatProfileView view;

    public ProfileImageLoadListener(ChatProfileView view) {
        this.view = view;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Every failure type reaches an empty case, so a failed load leaves hasLargeImage as it
        // was.
        switch (failReason.getType()) {
            case IO_ERROR:
                break;
            case DECODING_ERROR:
                break;
            case NETWORK_DENIED:
                break;
            case OUT_OF_MEMORY:
                break;
            case UNKNOWN:
                break;
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // this.view is the profile screen; the view parameter is the image target.
        this.view.hasLargeImage = true;
    }

}
