package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

/** Hears the album picture upload BitmapUploadCallback sends. */
class BitmapUploadListener implements TextCallback {
	final BitmapUploadCallback callback;

	BitmapUploadListener(BitmapUploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResult(String result) {
		App.getInstance().hideProgress();
		DialogUtils.showLongToast(callback.activity, callback.activity.getResources().getString(R.string.upload_image_complete));
	}

	@Override
	public void onComplete() {
		App.getInstance().hideProgress();
		DialogUtils.showLongToast(callback.activity, callback.activity.getResources().getString(R.string.upload_image_fail));
	}
}
