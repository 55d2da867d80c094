package app.chat;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

/** Runnable that shows ImagePagerOtheruserActivity's progress indicator (showLoading(true)). */
public class ImagePagerShowTask implements Runnable {
	final ImagePagerOtheruserActivity activity;

	public ImagePagerShowTask(ImagePagerOtheruserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setSupportProgressBarIndeterminateVisibility(true);
	}
}
