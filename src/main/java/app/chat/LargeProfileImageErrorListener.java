/*
 * Image-loading listener that keeps the large profile image screen's spinner in step with a load.
 * It calls setVisibility(0) (View.VISIBLE) when loading starts and setVisibility(8) (View.GONE)
 * when loading fails or completes. It does nothing else on success.
 */
package app.chat;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.graphics.Bitmap;
import android.view.View;

import com.welvebex.welvebex.activities.LargeProfileImage;

public class LargeProfileImageErrorListener extends SimpleImageLoadingListener
{
    final LargeProfileImage image;
    
    public LargeProfileImageErrorListener(final LargeProfileImage largeImageActivity) {
        super();
        image = largeImageActivity;
    }
    
    @Override
    public void onLoadingStarted(final String imageUri, final View view) {
        image.spinner.setVisibility(0);
    }
    
    @Override
    public void onLoadingFailed(final String imageUri, final View view, final FailReason failType) {
        // The switch has only a default branch, so every failure reason hides the spinner in the
        // same way.
        switch (failType.getType()) {
            default: {
                image.spinner.setVisibility(8);
            }
        }
    }
    
    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        image.spinner.setVisibility(8);
    }
}
