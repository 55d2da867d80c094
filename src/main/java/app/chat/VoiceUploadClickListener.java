/*
 * Upload button handler for a sent voice row. On a click matching its row position it reads the
 * message from ChatDatabase and takes its stored file name. If that file exists and is at most 2
 * MB, it marks the message as uploading, switches the row to its spinner and runs a
 * FileUploadTask. The task reports to OneToOneVoiceUploadCallback. A larger file gives a toast
 * instead. Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.io.File;
import java.util.UUID;

class VoiceUploadClickListener implements View.OnClickListener {
	/**
	 * Byte table read by decodeString; the keys come from seed and fixed entries of this table.
	 */
	private static final byte[] ENCODED = {118, 51, -22, -16, 10, -2, -6, 1, -59, -13, -2, 73, -27, 11, -9, 6, -2, -14, 3,
			-9, 17, -72, 51, 10, -4, -64, 73, -27, 11, -9, -58, 18, 42, -3, 4, -71, 24, 2, -8, 12, -7, -14, 13, -38,
			-10, 12, -2, -20, 4, -4, -8, 8, -7};
	private static int seed = 41;
	final VoiceSenderItem item;
	private final int position;

	VoiceUploadClickListener(VoiceSenderItem item, int i) {
		this.item = item;
		position = i;        
	}


	@Override
    public void onClick(View v) {
		try {
			if(position == Integer.parseInt(v.getTag().toString()))
			{

				// Sets the database on the shared item, and the upload callback later uses that
				// same reference.
				item.database = ChatDatabase.getInstance(item.context);

				// An empty or null cursor means no stored message, so nothing is uploaded and no
				// message is shown.
				Cursor cs = item.database.getMessageById(ChatConstants.userKey(item.senderId), item.chatId);
				if (cs != null && cs.getCount() != 0) {
					cs.moveToFirst();

					// The column name is decoded from the table; its value is passed on to the
					// upload task.
					String cursorValue = cs.getString(cs.getColumnIndex(decodeString((byte) -ENCODED[14], (byte) (seed - 2),
							(byte) (ENCODED[7] - 1)).intern()));
					String contentValue = cs.getString(cs.getColumnIndex("content_value"));
					// The result of this read is discarded.
					cs.getString(cs.getColumnIndex("sender_id"));

					String databaseId = item.senderId;

					File f = new File("/mnt/sdcard/.QBCHAT/QBCHAT_VOICE/SENT/"+contentValue);
					if(f.exists())
					{
						// Example: 2200000 bytes is 2148.4375 KB and about 2.098 MB, over the
						// limit, so the toast shows; exactly 2097152 bytes is 2.0 MB and is
						// uploaded.
						double fileSizeInKB = f.length()/1024.0;
						double fileSizeInMB = fileSizeInKB/1024;
						if(fileSizeInMB<=2)
						{
							// receivedStatus here is what getView checks in the center text to
							// keep the spinner visible while pending.
							item.database.updateMessageFailed(databaseId, item.chatId, ChatConstants.receivedStatus);
							item.setText(ChatConstants.receivedStatus);
							item.currentItem.setViewType(View.VISIBLE);
							item.holder.progressBar.setVisibility(item.currentItem.getUploadVisibility());
							item.currentItem.setPosition(View.GONE);
							item.holder.uploadButton.setVisibility(item.currentItem.getProgressVisibility());
							
							String path = f.getPath();
							// A fresh UUID per attempt, so each retry sends a new name and id.
							item.uuid = UUID.randomUUID().toString();
							// Joins the database id, table key, an m4a marker, the UUID, the SHA-1
							// hex of the device UUID and the table key again, then a closing quote
							// and CRLF that end the header line built next.
							String fileName = ""+databaseId+"_"+item.prefs.getTableKeyI()+"_m4a_"+item.uuid+"_"+DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())+"_"+item.prefs.getTableKeyI()+"\"\r\n";

							String hintInfo = "Content-Disposition: form-data; name=\"userfile\"; filename=\""+fileName;
							// The callback gets this listener, the database id and the stored file
							// name, so it can reach the row and update the same message.
							FileUploadTask mult = new FileUploadTask(new OneToOneVoiceUploadCallback(this, databaseId, contentValue));
							byte secondKey = (byte) (seed - 1);
							byte secondKey1 = (byte) -ENCODED[7];
							byte lastKey = (byte) (ENCODED[7] - 1);
							byte lastKey1 = (byte) (lastKey | 0x30);
							mult.execute(path, decodeString(secondKey, secondKey1, (byte) (secondKey1 & 5)).intern(), hintInfo, item.prefs.getTableKeyA(), item.uuid, cursorValue, item.currentItem, decodeString(lastKey, lastKey1, (byte) (lastKey1 | 0xd)).intern());
						}else{
							Context context = item.context;
							String message = App.getAppContext().getResources().getString(R.string.key_file_large);

							// The toast is made by reflection; if makeText throws, the cause of
							// the invocation failure is rethrown and then passed on by the outer
							// catch.
							Toast toast = null;
							try {
								toast = (Toast) Class.forName("android.widget.Toast")
										.getMethod("makeText", Context.class, CharSequence.class, int.class)
										.invoke(null, context, message, 1);
							} catch (Throwable e) {
								throw e.getCause();
							}
							toast.show();
						}
					}
				}

				// Closed whether or not a row or file was found, as long as nothing threw first.
				if (cs != null) {
					cs.close();
				}
			}
		} catch (Throwable thrown) {
			// Rethrows checked throwables without wrapping them; the throw statement is only there
			// so the compiler sees the method end.
			throw sneakyThrow(thrown);
		}
    }

	/**
	 * Decodes a string from the encoded table
	 */
	private static String decodeString(int k, byte shift, short range) {
		// Builds k+1 bytes, starting at 109-range; each later byte adds the next table entry plus
		// 2, read from index shift+5 onward.
		int index = shift + 4;
		int size = k + 1;
		int count = 0;
		int value = 109 - range;
		byte[] table = ENCODED;
		byte[] out = new byte[size];
		int last = size - 1;
		if (table == null) {
			value = last + value + 2;
		}
		while (true) {
			index++;
			out[count] = (byte) value;
			if (count == last) {
				return new String(out, 0);
			}
			byte step = table[index];
			count++;
			value = value + step + 2;
		}
	}

	/**
	 * Rethrows a checked throwable without declaring it
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as it is, and
		// callers treat it as unchecked.
		throw (T) thrown;
	}
}
