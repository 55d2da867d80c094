package app.chat;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/** The profile photo popup's camera button: onActivityResult takes the picture under 1888. */
class TakePhotoListener implements View.OnClickListener {
	final ProfileFragment owner;

	TakePhotoListener(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1888);
	}
}
