package app.chat;

import android.view.View;

/**
 * Runs the profile picture delete callback and closes the popup.
 */
class DeleteClickListener implements View.OnClickListener {
	final PhotoPickerPopup owner;
	private final VoidCallback callback;

	DeleteClickListener(PhotoPickerPopup owner, VoidCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// The callback runs before the popup closes.
		callback.onComplete();
		if( owner.popup != null ) { owner.popup.dismiss(); owner.popup = null; }
	}
}
