package app.chat;

import android.content.DialogInterface;

/**
 * "Yes" in OtherUserProfileFragment's friend-request dialog: sends the request (ChatProfileView's
 * twin is ChatProfileRetryListener).
 */
class FriendRequestConfirmListener implements DialogInterface.OnClickListener {
	final OtherUserProfileFragment fragment;

	FriendRequestConfirmListener(OtherUserProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.sendFriendRequest();
	}
}
