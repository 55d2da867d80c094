/*
 * Runs on the UI thread to create a new group after showing progress. With a chosen photo, it
 * resizes the photo to 120 by 120 into a timestamped file and leaves the upload and group creation
 * to ImageUploadCallback. Without a photo, it creates the group with the default image key, stores
 * a value under the group UUID and closes the screen. If the service is not bound, it shows a
 * no-connection dialog instead.
 */
package app.chat;

import android.app.Dialog;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

class SaveProfileRunnable implements Runnable {
	final SaveProfileTask task;
	private final String groupName;
	private static int seed = 176;
	private static final byte[] ENCODED_BYTES = { '7', -54, 'y', '/' };

	// Rebuilds an obfuscated string from the ENCODED_BYTES table.
	private static String decodeText(int secret, byte key, short length) {
		// Builds a buffer of 1 - length*4 bytes. It starts from key*3 + 49 and subtracts table
		// entries from index 4 - secret*4 onward.
		int counter = 0;
		int value = key * 3 + 49;
		byte[] asciiBytes = ENCODED_BYTES;
		int limit = 1 - length * 4;
		int offset = 4 - secret * 4;
		byte[] asciiCodeBuffer = new byte[limit];
		if (asciiBytes == null) {
			offset++;
			value = limit + -value;
		}
		while (true) {
			asciiCodeBuffer[counter++] = (byte) value;
			if (counter == limit) {
				return new String(asciiCodeBuffer, 0);
			}
			value -= asciiBytes[offset++];
		}
	}

	SaveProfileRunnable(SaveProfileTask task, String groupName) {
		this.task = task;
		this.groupName = groupName;
	}

	@Override
	public void run() {
		App.getInstance().showProgress(task.fragment.getActivity());
		if (MainActivity.getInstance().isServiceBound()) {
			if (task.fragment.photoPath != null) {
				// The name has the form QBIMG_<current millis>.jpg, so each save writes to a new
				// file name.
				String photoName = new StringBuilder("QBIMG_")
						.append(System.currentTimeMillis()).append(".jpg")
						.toString();
				final String path = GroupMembersFragment
						.getProfileImageFile(photoName);
				ImageResizer imageResizer = new ImageResizer(
						task.fragment.getActivity());
				imageResizer.resizeImage(120.0F, 120.0F,
						task.fragment.photoPath, photoName, path,
						new ImageUploadCallback(this, photoName, this.groupName));
			} else {
				task.fragment.createGroup(this.groupName,
						ChatConstants.defaultImageKey).booleanValue();
				App.getInstance().hideProgress();
				task.fragment.dbHelper.putValue(GroupMembersFragment.groupUuid,
						decodeText(0, (byte) 0, (short) 0).intern());
				task.fragment.getActivity().getSupportFragmentManager()
						.popBackStack();
				GroupContactsFragment.showProgress();
				((MainActivity) task.fragment.getActivity())
						.refreshListener();
			}
		} else {
			// The progress shown at the start is hidden here and on the no-photo path; on the
			// photo path, UploadResultListener hides it instead.
			App.getInstance().hideProgress();
			Dialog dlg = DialogUtils.createSingleButtonDialog(task.fragment.getActivity(),
					R.string.error, R.string.nointernetconnection, R.string.dlg_ok,
					new NewGroupErrorDialogListener(this));
			dlg.show();
			DialogUtils.applyDividerColor(task.fragment.getActivity(), dlg);
		}
	}
}
