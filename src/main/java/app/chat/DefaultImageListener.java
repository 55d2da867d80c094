/*
 * Tracks whether the other user's profile image can be opened. A failed load clears the fragment's
 * imageClickable flag, and a completed load sets it.
 */
package app.chat;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.graphics.Bitmap;
import android.view.View;


class DefaultImageListener extends SimpleImageLoadingListener {

    DefaultImageListener(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
        // The flag is cleared before the reason is examined, so every failure type leaves the
        // image unclickable; the switch branches themselves take no action.
        owner.imageClickable = false;

        switch (failReason.getType()) {
            case NETWORK_DENIED:
                break;
            case IO_ERROR:
                break;
            case DECODING_ERROR:
                break;
            case OUT_OF_MEMORY:
                break;

            case UNKNOWN:
            default:

        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        owner.imageClickable = true;

    }

}
