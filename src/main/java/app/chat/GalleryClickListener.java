/*
 * Opens the GridWallpaper screen for a result and closes the photo picker popup.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvebex.welvebex.activities.GridWallpaper;

/**
 * Callback to offer the built-in gallery.
 */
class GalleryClickListener implements View.OnClickListener {
	final PhotoPickerPopup owner;
	private final Context context;

	GalleryClickListener(PhotoPickerPopup owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// The result returns to the hosting activity under PhotoPickerPopup.requestCode; a context
		// that is not an Activity throws ClassCastException at the cast.
		Intent intent = new Intent(context, GridWallpaper.class );
		((Activity) context).startActivityForResult(intent,PhotoPickerPopup.requestCode);
		// Nulling owner.popup turns later dismiss calls on the owner into no-ops.
		if( owner.popup != null ) { owner.popup.dismiss(); owner.popup = null; }
	}
}
