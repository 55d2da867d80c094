package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/** "Photo gallery" in the picture popup: the phone's gallery, answered as request initialFlag. */
class PhotoGalleryClickListener implements View.OnClickListener {
	final PhotoPickerPopup owner;
	private final Context context;

	PhotoGalleryClickListener(PhotoPickerPopup owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) context).startActivityForResult(intent, PhotoPickerPopup.initialFlag);
		if( owner.popup != null ) { owner.popup.dismiss(); owner.popup = null; }
	}
}
