package app.chat;

import android.view.View;

/**
 * Reports every back-button click to the callback as onDone.
 */
class BackClickListener implements View.OnClickListener {

	final ActionBarHeader header;
	private final NavigationCallback callback;

	BackClickListener(ActionBarHeader header, final NavigationCallback callback) {
		this.header = header;
		this.callback = callback;
	}

	@Override
	public void onClick(final View view) {
		callback.onDone();
	}
}
