package app.chat;

import android.view.View;

/** The profile photo popup's cancel button. */
class CancelPopupListener implements View.OnClickListener {
	final ProfileFragment owner;

	CancelPopupListener(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.photoPopup != null) {
			owner.photoPopup.dismiss();
			owner.photoPopup = null;
		}
	}
}
