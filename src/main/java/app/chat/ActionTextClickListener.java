/*
 * Click listener for the header's action text: each click calls the shared callback's onCancel and
 * ignores the view and the header.
 */
package app.chat;

import android.view.View;

class ActionTextClickListener implements View.OnClickListener {

	final ActionBarHeader header;
	private final NavigationCallback callback;

	ActionTextClickListener(ActionBarHeader header, final NavigationCallback callback) {
		this.header = header;
		this.callback = callback;
	}

	@Override
	public void onClick(final View view) {
		callback.onCancel();
	}
}
