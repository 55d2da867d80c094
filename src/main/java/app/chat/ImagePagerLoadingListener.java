package app.chat;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

/** Shows a page's spinner while its album image loads. */
public class ImagePagerLoadingListener extends SimpleImageLoadingListener {
	final ImagePagerOtheruserActivity.ImagePagerAdapter adapter;
	private final ProgressBar spinner;

	public ImagePagerLoadingListener(ImagePagerOtheruserActivity.ImagePagerAdapter adapter, ProgressBar spinner) {
		this.adapter = adapter;
		this.spinner = spinner;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		spinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		spinner.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		spinner.setVisibility(View.GONE);
	}
}
