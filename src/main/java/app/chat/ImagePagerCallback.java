/*
 * VoidCallback bound to an ImagePagerOtheruserActivity whose onComplete does nothing, so
 * completion is accepted with no effect.
 */
package app.chat;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

public class ImagePagerCallback implements VoidCallback {
    final ImagePagerOtheruserActivity activity;

    public ImagePagerCallback(ImagePagerOtheruserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
    }
}
