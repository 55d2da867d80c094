/*
 * Click listener for the header's action image: each click calls the shared callback's onError and
 * ignores the view and the header.
 */
package app.chat;

import android.view.View;

class ActionImageClickListener implements View.OnClickListener {

	final ActionBarHeader header;
	private final NavigationCallback callback;

	ActionImageClickListener(ActionBarHeader header, final NavigationCallback callback) {
		this.header = header;
		this.callback = callback;
	}

	@Override
	public void onClick(final View view) {
		callback.onError();
	}
}
