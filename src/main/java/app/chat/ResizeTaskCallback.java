package app.chat;

import android.graphics.Bitmap;

/** Hears ImageResizer's scaled picture, or null and false when it could not be made. */
public interface ResizeTaskCallback {
	void onResizeCompleted(Bitmap bitmap, boolean status);
}
