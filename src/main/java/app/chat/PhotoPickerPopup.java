/*
 * Builds a popup of photo options and shows it at the bottom of parentView as soon as it is
 * constructed. Each button gets its own listener: take photo, device gallery, built-in gallery,
 * delete picture and cancel. The listeners shown here, like dismiss(), close the popup through
 * this object's popup field and then null it, so whichever closes it first leaves the others
 * nothing to do. The show argument sets the visibility of the built-in gallery row and the delete
 * row together.
 */
package app.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvebex.welvebex.R;

/**
 * Set of options to pop up when selecting a picture.
 *
 */
public class PhotoPickerPopup  {
	/**
	 * Request code GalleryClickListener passes to startActivityForResult; the hosting activity
	 * must compare against it to pick up the chosen picture.
	 */
	static int requestCode = 555;
	static int initialFlag = 1;
	PopupWindow popup = null;

	public PhotoPickerPopup(final Context activityContext, final View parentView, int show, final VoidCallback callback) {

		LayoutInflater layoutInflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_layout, null);

		// Full width, height wrapped to the buttons' content.
		popup = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		Button takePhotoButton = (Button) popupView.findViewById(R.id.button_takephoto);
		Button galleryButton = (Button) popupView.findViewById(R.id.button_photogallery);
		Button cancelButton = (Button) popupView.findViewById(R.id.button_cancel);
		Button deleteProfilePicButton = (Button) popupView.findViewById(R.id.button_deleteprofilepic);
		Button builtPhotoPickerPopupGalleryButton = (Button) popupView.findViewById(R.id.button_built_in_photogallery);
		LinearLayout builtInPhotoGallery = (LinearLayout ) popupView.findViewById(R.id.built_in_photogallery_layout);
		LinearLayout deleteProfilePicLayout = (LinearLayout ) popupView.findViewById(R.id.deleteprofile_pic_layout);

		// show must be a View visibility constant such as View.VISIBLE or View.GONE, and both rows
		// take that same value.
		builtInPhotoGallery.setVisibility(show);
		deleteProfilePicLayout.setVisibility(show);

		builtPhotoPickerPopupGalleryButton.setOnClickListener( new GalleryClickListener(this,activityContext));
		deleteProfilePicButton.setOnClickListener(new DeleteClickListener(this,callback));
		takePhotoButton.setOnClickListener(new TakePhotoClickListener(this, activityContext));

		galleryButton.setOnClickListener(new PhotoGalleryClickListener(this,activityContext));
		cancelButton.setOnClickListener(new DialogDismissClickListener(this));

		popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Safe to call repeatedly: after the first call the field is null and nothing happens.
	 */
	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
}
