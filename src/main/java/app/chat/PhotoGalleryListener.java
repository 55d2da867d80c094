package app.chat;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A photo popup's gallery button (the profile picture, a new group's picture): the fragment's
 * onActivityResult takes the pick under its galleryRequestCode.
 */
class PhotoGalleryListener implements View.OnClickListener {
	final Fragment owner;
	private final int requestCode;

	PhotoGalleryListener(ProfileFragment owner) {
		this.owner = owner;
		this.requestCode = ProfileFragment.galleryRequestCode;
	}

	PhotoGalleryListener(GroupMembersFragment owner) {
		this.owner = owner;
		this.requestCode = GroupMembersFragment.galleryRequestCode;
	}

	@Override
	public void onClick(View v) {
		owner.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				requestCode);
	}
}
