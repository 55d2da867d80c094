/*
 * Maps any click to NavigationCallback.onDone. The header pairs it with its back button, and the
 * Activity constructor lets any screen reuse it.
 */
package app.chat;

import android.app.Activity;
import android.view.View;

public class BackClickListener implements View.OnClickListener {

	final ActionBarHeader header;
	private final NavigationCallback callback;

	BackClickListener(ActionBarHeader header, final NavigationCallback callback) {
		this.header = header;
		this.callback = callback;
	}

	/** A screen's own back button: does what the back key does there. */
	public BackClickListener(final Activity activity) {
		// No header is kept here, and onCancel and onError do nothing, so only onDone has any
		// effect.
		this(null, new NavigationCallback() {
			@Override
			public void onDone() {
				activity.onBackPressed();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError() {
			}
		});
	}

	@Override
	public void onClick(final View view) {
		callback.onDone();
	}
}
