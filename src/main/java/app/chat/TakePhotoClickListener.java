package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/** "Take photo" in the picture popup: the camera, answered to the screen as request 1888. */
class TakePhotoClickListener implements View.OnClickListener {
	final PhotoPickerPopup owner;
	private final Context context;

	TakePhotoClickListener(PhotoPickerPopup owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1888);
		if( owner.popup != null ) { owner.popup.dismiss(); owner.popup = null; }
	}
}
