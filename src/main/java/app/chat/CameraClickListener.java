/*
 * Launches the device camera's image-capture intent from the group members fragment, with request
 * code 1888 identifying its activity result.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

class CameraClickListener implements View.OnClickListener {

	final GroupMembersFragment fragment;

	CameraClickListener(GroupMembersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		fragment.startActivityForResult(intent, 1888);
	}
}
