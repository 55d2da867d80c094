/*
 * Image-loading listener for the large profile image screen. It shows the spinner while an image
 * loads and hides it on failure or success. On success, when the screen's isAllowed flag is set,
 * it asks App to cache files for imageUrl and then calls loadFallbackImage.
 */
package app.chat;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.graphics.Bitmap;
import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.LargeProfileImage;

public class LargeProfileImageLoadListener extends SimpleImageLoadingListener
{
    final LargeProfileImage image;
    
    public LargeProfileImageLoadListener(final LargeProfileImage largeImageActivity) {
        super();
        image = largeImageActivity;
    }
    
    @Override
    public void onLoadingStarted(final String imageUri, final View view) {
        image.spinner.setVisibility(0);
    }
    
    @Override
    public void onLoadingFailed(final String imageUri, final View view, final FailReason failType) {
        switch (failType.getType()) {
            // There is only a default branch, so the spinner is hidden whatever the failure
            // reason.
            default: {
                image.spinner.setVisibility(8);
            }
        }
    }
    
    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        image.spinner.setVisibility(8);
        if (image.isAllowed) {
            App.getInstance().ensureCachedFiles(image.imageUrl);
            image.loadFallbackImage();
        }
    }
}
