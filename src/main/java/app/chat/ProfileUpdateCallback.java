package app.chat;

import android.view.View;

/** Hears the profile picture's delete request (EditClickListener). */
class ProfileUpdateCallback implements ReadyCallback {
	final EditClickListener listener;

	ProfileUpdateCallback(EditClickListener listener) {
		this.listener = listener;
	}

	/** The request failed. */
	@Override
	public void onReady() {
		listener.owner.progressView.setVisibility(View.GONE);
		DialogUtils.showShortToast(ProfileFragment.appContext, ChatConstants.pleaseTryAgainKey);
	}

	/** The server deleted the picture. */
	@Override
	public void onMessage(String data) {
		listener.owner.progressView.setVisibility(View.GONE);
		listener.owner.prefs.setIsProfileImage(false);
		listener.owner.prefs.setChatProfile(ChatConstants.profileIconDummy);
		ProfileFragment.resetProfileImage();
	}
}
