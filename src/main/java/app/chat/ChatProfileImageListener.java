/*
 * Image-loading listener that records on its ChatProfileView whether the large profile image
 * finished loading. Start and failure events change no state.
 */
package app.chat;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.graphics.Bitmap;
import android.view.View;

import com.welvebex.welvebex.activities.ChatProfileView;

public class ChatProfileImageListener extends SimpleImageLoadingListener {
    final ChatProfileView owner;

    public ChatProfileImageListener(final ChatProfileView owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadingStarted(final String url, final View view) {
    }

    @Override
    public void onLoadingFailed(final String url, final View view, final FailReason failReason) {
        switch (failReason.getType()) {
        }
    }

    @Override
    public void onLoadingComplete(final String url, final View view, final Bitmap bitmap) {
        // Set only when a load completes, so a failed or still-running load leaves hasLargeImage
        // unchanged.
        this.owner.hasLargeImage = true;
    }

}
