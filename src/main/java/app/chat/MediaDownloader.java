/*
 * Starts a media download with AsyncHttpClient as soon as it is constructed, and writes the
 * received bytes under .QBCHAT on external storage. The constructor marks the message downloaded,
 * then posts two table-decoded parameter names, with a decoded value and the media url, to a
 * decoded endpoint, and a MediaDownloadHandler receives the response. That handler runs
 * SaveMediaTask, an inner task that reads fileName, chatId, dialogueId and messageStore from this
 * object, picks a folder by media type and conversation, and reports a failed save back to the
 * store. A conversation id containing "-" marks a group.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import android.os.AsyncTask;
import android.os.Environment;

import com.welvebex.welvebex.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class MediaDownloader {
	ChatDatabase messageStore;
	DecimalFormat df = new DecimalFormat("0.0");
	/**
	 * Conversation id; a "-" in it marks a group, and group files go into a folder named from it
	 * with the dashes removed.
	 */
	String groupId;
	/**
	 * Name of the saved file, ".mp4" added for video, checked by resolveInside to stay inside the
	 * target folder.
	 */
	String fileName;
	String tag = MediaDownloader.class.getSimpleName();
	String chatId;
	String dialogueId;

	private static final byte[] ENCODED_BYTES = {111, -39, 30, -52, 10, -2, -6, 1, -59, -13, -2, 73, -27, 11, -9, 6, -2, -14, 3, -9, 17, -72, 51, 10, -4, -64, 73, -27, 11, -9, -58, 18, 42, -3, 4, -71, 22, -4, 13, -16, 4, -31, -4, 13, -16, 1, 1, -9, 1, 1, -9, 2, -7, 0, 15, -13, 4, -3, -2};

	private static int seed = 206;

	public MediaDownloader(
			String url,
			String fileName,
			String extension,
			String conversationId,
			String dialogueId,
			String chatId,
			String fileType,
			Boolean doNotify,
			Boolean useService) {
		this.fileName = fileName;
		this.groupId = conversationId;
		// One store, taken from ChatDatabase.getInstance with the application object, is shared
		// with the handler and SaveMediaTask.
		messageStore = ChatDatabase.getInstance(App.getInstance());

		// Only TYPE_VIDEO gets the extension; TYPE_GROUP_VIDEO keeps the name as given.
		if (fileType.equals(ChatConstants.TYPE_VIDEO)) {
			this.fileName = fileName + ".mp4";
		}

		// The status is set to downloaded before the request is sent; the handler sets it again on
		// success or to failed on failure, and SaveMediaTask sets failed if the write fails.
		if (!this.groupId.contains("-") && (fileType.equals(ChatConstants.TYPE_IMAGE) || fileType.equals(ChatConstants.TYPE_VIDEO) || fileType.equals(ChatConstants.TYPE_VOICE))) {
			messageStore.updateMessageStatus(dialogueId, chatId, ChatConstants.STATUS_DOWNLOADED);
		} else if (this.groupId.contains("-") && (fileType.equals(ChatConstants.TYPE_GROUP_IMAGE) || fileType.equals(ChatConstants.TYPE_GROUP_VIDEO) || fileType.equals(ChatConstants.TYPE_GROUP_VOICE))) {
			messageStore.updateGroupMessageStatus(this.groupId, chatId, ChatConstants.STATUS_DOWNLOADED);
		}
		// SaveMediaTask reads chatId for its update broadcast, and dialogueId to mark a failed save.
		this.chatId = chatId;
		this.dialogueId = dialogueId;

		// The request runs asynchronously, so the constructor returns before any response arrives.
		AsyncHttpClient loopj = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// The parameter names and the first value are decoded from the table; the second value is
		// the media url.
		params.put(
				decodeString((byte)48,(byte)32,(byte)ENCODED_BYTES[53]).intern(),
				decodeString((byte)37,(byte)32,(byte)ENCODED_BYTES[15]).intern()
		);

		params.put(
				decodeString((byte)(ENCODED_BYTES[32]+1),(byte)(ENCODED_BYTES[32]+1 & 245),(byte)(ENCODED_BYTES[15] - 1)).intern(),
				url
		);
		try {

			// The endpoint is decoded and routed through ServerOverride.url; the handler receives
			// dialogueId as roomId, chatId as fileId, and url as the content it later calls.
			loopj.post(
					ServerOverride.url(decodeString((byte) -ENCODED_BYTES[7],(byte)ENCODED_BYTES[53],(byte)-ENCODED_BYTES[52]).intern()),
					params,
					new MediaDownloadHandler(this, fileType, dialogueId, chatId, doNotify, useService, url));


		} catch (Exception e) {

		}

	}



	/**
	 * Opens a ServerConnector on the url with a callback that ignores open and close, so nothing
	 * here observes the outcome.
	 */
	public void callUrl(String url) {
		new ServerConnector(url, new NoOpServerConnectCallback(this));
	}

	/**
	 * The key starts at initialKey plus 97 and table reading at initialElementIdx plus 5; each
	 * step stores the key's low byte, then adds the next table byte plus 2, for 39 minus nColumns
	 * chars.
	 */
	private static String decodeString(byte initialElementIdx, int nColumns, int initialKey) {
		int p = initialElementIdx + 4;
		int key = initialKey + 97;
		int idx = 0;
		int arrSize = 39 - nColumns;
		byte[] arr = ENCODED_BYTES;
		byte[] decodedBytes = new byte[arrSize];
		int last = arrSize - 1;
		byte currentByte;
		if (arr == null) {
			key = last + key + 2;
		}
		for (;;) {
			currentByte = (byte)key;
			decodedBytes[idx] = currentByte;
			p++;
			if (idx++ == last) break;
			currentByte = arr[p];
			key = key + currentByte + 2;
		}


		return new String(decodedBytes, 0);
	}

	/**
	 * Rejects names that resolve outside base, such as "../x". The trailing separator keeps a
	 * sibling like "IMAGE2" from passing as inside "IMAGE". The IOException is caught by the
	 * callers, which skip the write and report the save failed.
	 */
	private static File resolveInside(File base, String name) throws IOException {
		File file = new File(base.getPath() + "/" + name);
		String basePath = base.getCanonicalPath() + File.separator;
		// With base /s/IMAGE the prefix is /s/IMAGE/, so "../VIDEO/a" resolves to /s/VIDEO/a and
		// is rejected, while "a.jpg" gives /s/IMAGE/a.jpg and passes.
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File name outside target directory: " + name);
		}
		return file;
	}

	/**
	 * params[0] holds the file bytes and params[1] the media type as UTF-8 bytes, as
	 * MediaDownloadHandler passes them; the type and the conversation pick one of six branches,
	 * and any other type writes nothing and returns null.
	 */
	class SaveMediaTask extends AsyncTask<byte[], String, String> {
		String conversationId;

		@Override
		protected String doInBackground(byte[]... params) {
			return saveMediaFile(params);
		}

		public SaveMediaTask(String conversationId) {
			this.conversationId = conversationId;
		}

		protected String saveMediaFile(byte[]... params) {
			byte[] data = params[0];
			byte[] t = params[1];
			String fileType = null;
			try {
				fileType = new String(t, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
			// Every file lands under .QBCHAT on external storage, in a subfolder per media kind.
			File directory = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");

			// mkdirs results go unchecked; a folder that could not be made surfaces as an
			// IOException when the stream opens, which returns STATUS_FAILED.
			if (!directory.exists()) {
				directory.mkdirs();
			}

			if (!conversationId.contains("-") && fileType.equals(ChatConstants.TYPE_IMAGE)) {
				File subdirectory = new File(directory.getPath(), "QBCHAT_" + "IMAGE");

				if (!subdirectory.exists()) {
					subdirectory.mkdirs();
				}

				FileOutputStream fos;
				try {
					File file = resolveInside(subdirectory, fileName);
					fos = new FileOutputStream(file.getPath());
					// The inner finally closes the stream even if write throws, and the outer
					// catch turns either error into STATUS_FAILED.
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					return ChatConstants.STATUS_FAILED;
				}

				// A failed write returns above, so the update is sent only for a saved file.
				BroadcastSender.sendReceived(App.getInstance(), chatId, fileName, ChatConstants.MEDIA_UPDATE);

			} else if (!conversationId.contains("-")
					&& fileType.equals(ChatConstants.TYPE_VOICE)) {
				File subdirectory = new File(directory.getPath(), "QBCHAT_" + "VOICE");

				if (!subdirectory.exists()) {
					subdirectory.mkdirs();
				}

				FileOutputStream fos;
				try {
					File file = resolveInside(subdirectory, fileName);
					fos = new FileOutputStream(file.getPath());
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					return ChatConstants.STATUS_FAILED;
				}

				BroadcastSender.sendReceived(App.getInstance(), chatId, fileName, ChatConstants.MEDIA_UPDATE);

			} else if (!conversationId.contains("-")
					&& fileType.equals(ChatConstants.TYPE_VIDEO)) {

				File subdirectory = new File(directory.getPath(), "QBCHAT_" + "VIDEO");

				if (!subdirectory.exists()) {
					subdirectory.mkdirs();
				}

				FileOutputStream fos;
				try {
					File file = resolveInside(subdirectory, fileName);
					fos = new FileOutputStream(file.getPath());
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					return ChatConstants.STATUS_FAILED;
				}

				BroadcastSender.sendReceived(App.getInstance(), chatId, fileName, ChatConstants.MEDIA_UPDATE);

			} else if (conversationId.contains("-") && fileType.equals(ChatConstants.TYPE_GROUP_IMAGE)) {
				File subdirectory = new File(directory.getPath(), "QBCHAT_" + "IMAGE");

				if (!subdirectory.exists()) {
					subdirectory.mkdirs();
				}
				// Group files sit one level deeper, in GROUP_ plus the id without dashes, so
				// "a-b-c" gives GROUP_abc.
				File subdirectory2 = new File(subdirectory.getPath(),
						"GROUP_" + conversationId.replace("-", ""));

				if (!subdirectory2.exists()) {
					subdirectory2.mkdirs();
				}

				FileOutputStream fos;
				try {
					File file = resolveInside(subdirectory2, fileName);
					fos = new FileOutputStream(file.getPath());
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					return ChatConstants.STATUS_FAILED;
				}

				// Group broadcasts carry GROUP_STATUS_DOWNLOADED where one-to-one ones carry the
				// file name.
				BroadcastSender.sendReceived(App.getInstance(), chatId, ChatConstants.GROUP_STATUS_DOWNLOADED, ChatConstants.MEDIA_UPDATE);

			} else if (conversationId.contains("-") && fileType.equals(ChatConstants.TYPE_GROUP_VIDEO)) {
				File subdirectory = new File(directory.getPath(), "QBCHAT_" + "VIDEO");

				if (!subdirectory.exists()) {
					subdirectory.mkdirs();
				}
				File subdirectory2 = new File(subdirectory.getPath(),
						"GROUP_" + conversationId.replace("-", ""));

				if (!subdirectory2.exists()) {
					subdirectory2.mkdirs();
				}

				FileOutputStream fos;
				try {
					File file = resolveInside(subdirectory2, fileName);
					fos = new FileOutputStream(file.getPath());
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					return ChatConstants.STATUS_FAILED;
				}

				BroadcastSender.sendReceived(App.getInstance(), chatId, ChatConstants.GROUP_STATUS_DOWNLOADED, ChatConstants.MEDIA_UPDATE);

			} else if (conversationId.contains("-") && fileType.equals(ChatConstants.TYPE_GROUP_VOICE)) {
				File subdirectory = new File(directory.getPath(), "QBCHAT_" + "VOICE");

				if (!subdirectory.exists()) {
					subdirectory.mkdirs();
				}
				File subdirectory2 = new File(subdirectory.getPath(),
						"GROUP_" + conversationId.replace("-", ""));

				if (!subdirectory2.exists()) {
					subdirectory2.mkdirs();
				}

				FileOutputStream fos;
				try {
					File file = resolveInside(subdirectory2, fileName);
					fos = new FileOutputStream(file.getPath());
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					return ChatConstants.STATUS_FAILED;
				}

				BroadcastSender.sendReceived(App.getInstance(), chatId, ChatConstants.GROUP_STATUS_DOWNLOADED, ChatConstants.MEDIA_UPDATE);
			}

			// The result is null, or STATUS_FAILED when the write failed.
			return null;
		}

		/**
		 * Runs on the main thread after MediaDownloadHandler.onSuccess has stored the downloaded
		 * status, and marks a message whose file could not be saved failed, as onFailure does.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (ChatConstants.STATUS_FAILED.equals(result)) {
				// The same dash test as at the start of the download picks whether the group or
				// the one-to-one message is marked failed.
				if (conversationId.contains("-")) {
					messageStore.updateGroupMessageStatus(conversationId, chatId, ChatConstants.STATUS_FAILED);
				} else {
					messageStore.updateMessageStatus(dialogueId, chatId, ChatConstants.STATUS_FAILED);
				}
				BroadcastSender.sendReceived(App.getInstance(), chatId, ChatConstants.STATUS_FAILED, ChatConstants.MEDIA_UPDATE);
			}
		}

	}

}
