/*
 * Receives the path of the resized group picture and starts a multipart upload of it. The
 * form-data header names the file after the group UUID, the session token and the hashed device
 * UUID. UploadResultListener is given the group name and handles the server's reply.
 */
package app.chat;

class ImageUploadCallback implements StringResultCallback {
	final SaveProfileRunnable runnable;
	private final String fileName;
	private final String groupId;
	private static int seed = 88;
	private static final byte[] ENCODED_PATH = { '7', -54, 'y', '/', -10, 2, 6, -1, ';',
			13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9, -17, 'H', -51, -10, 4, '@',
			-73, 27, -11, 9, ':', -22, -9, 5, -4, 7, -7, ',', -36, 7, -1, 12,
			28 };

	/** The media server's upload endpoint; UploadImageTask sends the profile picture there too. */
	static final String UPLOAD_URL = decodeText((byte) (ENCODED_PATH[7] + 1), (byte) (ENCODED_PATH[7] + 1),
			(byte) (ENCODED_PATH[7] + 1)).intern();

	// Rebuilds an obfuscated string from the ENCODED_PATH table.
	private static String decodeText(int offset, short key, byte defaultValue) {
		// Fills a buffer of 40 - key*4 bytes: the first byte is defaultValue*3 + 104, and each
		// following byte subtracts the table entry at index offset*2 + 4 onward and adds 2.
		int index = offset * 2 + 4;
		int counter = -1;
		int length = 40 - key * 4;
		int value = defaultValue * 3 + 104;
		byte[] asciiBytes = ENCODED_PATH;
		byte[] asciiCodeBuffer = new byte[length];
		int max_size = length - 1;
		if (asciiBytes == null) {
			value = value + -index + 2;
			index++;
		}
		while (true) {
			counter++;
			asciiCodeBuffer[counter] = (byte) value;
			if (counter == max_size) {
				return new String(asciiCodeBuffer, 0);
			}
			value = value + -asciiBytes[index] + 2;
			index++;
		}
	}

	ImageUploadCallback(SaveProfileRunnable runnable, String fileName, String groupId) {
		this.runnable = runnable;
		this.fileName = fileName;
		this.groupId = groupId;
	}

	@Override
	public void onResult(String path) {
		// The filename field joins the group UUID, the session token and the sha1Hex of the device
		// UUID with underscores; the header line ends with CRLF.
		String conent_disposition_path = String.format(
				"Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s\"\r\n",
				new Object[] { GroupMembersFragment.groupUuid,
						GroupMembersFragment.session.getToken(),
						DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()) });
		MultipartUploadTask uploadTask = new MultipartUploadTask(
				new UploadResultListener(this, this.groupId));
		// Arguments in order: the file ImageResizer wrote (its destination path), the
		// upload endpoint, and the disposition header.
		uploadTask.execute(new String[] {
				path,
				UPLOAD_URL,
				conent_disposition_path });
	}
}
