package app.chat;

import android.content.Context;

/**
 * Uploads the resized profile picture. Execute with the file path and the key the picture is stored
 * under (the user's id); it goes, like the group picture, to the media server's upload endpoint as
 * a multipart "userfile" part named key_token_device-hash.
 */
public class UploadImageTask {
	final Context context;
	final UpdateTaskCallback callback;

	public UploadImageTask(Context context, UpdateTaskCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void execute(String path, final String key) {
		String disposition = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s\"\r\n",
				key, new UserPrefs(context).getToken(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()));
		new MultipartUploadTask(new TextCallback() {
			@Override
			public void onResult(String result) {
				callback.onTaskCompleted(true, key);
			}

			@Override
			public void onComplete() {
				callback.onTaskCompleted(false, null);
			}
		}).execute(new String[] { path, ImageUploadCallback.UPLOAD_URL, disposition });
	}
}
