/*
 * Image-load listener that, once loading finishes, puts the loaded bitmap into the image view of a
 * notification's RemoteViews. It changes only that RemoteViews object; the notification itself is
 * not re-posted here.
 */
package app.chat;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.welvebex.welvebex.R;


class NotificationImageCallback extends SimpleImageLoadingListener {
    final NotificationHelper notifier;
    private final RemoteViews views;

    NotificationImageCallback(NotificationHelper notifier, RemoteViews views) {
        this.notifier = notifier;
        this.views = views;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
        this.views.setImageViewBitmap(R.id.image, loadedBitmap);
        super.onLoadingComplete(imageUri, view, loadedBitmap);
    }
}
