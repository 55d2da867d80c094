/*
 * Handles the media server's reply to the group picture upload. If the reply equals the text that
 * decodeText builds, the listener creates the group under groupUuid, closes the screen, refreshes
 * the list and loads the group image. Any other reply, or a call to onComplete, hides progress and
 * shows the upload-failed toast.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

class UploadResultListener implements TextCallback {

	private final String fileName;
	final ImageUploadCallback callback;
	private static int seed = 68;
	private static final byte[] ENCODED_TAG = { 'c', -126, '}', 's' };

	// Rebuilds an obfuscated string from the ENCODED_TAG table.
	private static String decodeText(byte secret, short key, byte defaultValue) {
		// Builds a buffer of key*4 + 1 bytes. It starts from 49 - defaultValue*3 and adds table
		// entries from index 3 - secret*4 + 1 onward.
		int limit = key * 4 + 1;
		int index = 3 - secret * 4;
		byte[] asciiBytes = ENCODED_TAG;
		int counter = -1;
		int value = 49 - defaultValue * 3;
		byte[] asciiCodeBuffer = new byte[limit];
		int last = limit - 1;
		if (asciiBytes == null) {
			value = index + last;
		}
		while (true) {
			counter++;
			asciiCodeBuffer[counter] = (byte) value;
			if (counter == last) {
				return new String(asciiCodeBuffer, 0);
			}
			index++;
			value += asciiBytes[index];
		}
	}

	UploadResultListener(ImageUploadCallback callback, String fileName) {
		this.callback = callback;
		this.fileName = fileName;
	}

	@Override
	public void onComplete() {
		// Gives the same outcome as an unexpected reply: progress hidden and the upload-failed
		// message shown.
		App.getInstance().hideProgress();
		DialogUtils.showLongToast(this.callback.runnable.task.fragment
				.getActivity(), this.callback.runnable.task.fragment
				.getResources().getString(R.string.upload_image_fail));
	}

	@Override
	public void onResult(String result) {
        // equals is called on result, so a null reply would throw a NullPointerException here.
        if (result.equals(decodeText((byte) 0, (short) 0, (byte) 0).intern())) {
            // Creates the group keyed by groupUuid. If createGroup returns false, it has shown its
            // no-connection dialog, and progress is hidden.
            if (this.callback.runnable.task.fragment.createGroup(this.fileName, GroupMembersFragment.groupUuid)) {
                // On success the steps are: hide progress, pop the members screen, refresh
                // MainActivity, show the contacts progress, then load the image.
                App.getInstance().hideProgress();
                this.callback.runnable.task.fragment.getActivity().getSupportFragmentManager().popBackStack();
                ((MainActivity) this.callback.runnable.task.fragment.getActivity()).refreshListener();
                GroupContactsFragment.showProgress();
                // The same buildPath(groupUuid) value goes to ensureCachedFiles and then to
                // displayImage, which shows it in the fragment's group image view.
                App.getInstance().ensureCachedFiles(UrlHelper.buildPath(GroupMembersFragment.groupUuid));
                ImageLoader.getInstance().displayImage(UrlHelper.buildPath(GroupMembersFragment.groupUuid),
                        this.callback.runnable.task.fragment.groupImage, ImageOptions.groupOptions);
                DialogUtils.showLongToast(this.callback.runnable.task.fragment.getActivity(),
                        this.callback.runnable.task.fragment.getResources().getString(R.string.upload_image_complete));
            } else {
                App.getInstance().hideProgress();
            }
        } else {
            App.getInstance().hideProgress();
            DialogUtils.showLongToast(this.callback.runnable.task.fragment.getActivity(),
                    this.callback.runnable.task.fragment.getResources().getString(R.string.upload_image_fail));
        }
    }
}
