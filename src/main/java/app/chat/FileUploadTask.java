/*
 * Streams a local file to a server as a one-part multipart POST on a background thread and reports
 * the outcome to an EventCallback on the main thread. uploadFile takes the path, URL and part
 * header from its arguments and keeps the remaining values in fields so handleResult can pass them
 * back later. Any exception sets the failed field. handleResult then parses the response as JSON
 * and, based on its status field, calls onEvent with empty strings or onDetailedEvent with the
 * saved values.
 */
package app.chat;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<Object, String, String>{
	EventCallback callback; 
	String result;
	String tag = FileUploadTask.class.getSimpleName();

	private static final byte[] ENCODED_BYTES = {120, -56, -128, 67, 28, -17, -16, -25, -18, 1, -27, -10, -17, -22, 4};

	private static int seed = 120;

	String userId = "";
	String fileId = "";
	String fileName = "";
	Object extra = new Object();
	String token = "";
	boolean failed;

	public FileUploadTask(EventCallback callback){
		this.callback = callback;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(Object... params) {
		return uploadFile(params);
	}
	@Override
	protected void onPostExecute(String result) {
		handleResult(result);

	}

	/**
	 * Uploads a file as a multipart POST request.
	 * 
	 * @param params
	 *            file path, upload URL, part header, then the values handed
	 *            back to the callback (indexes 3 to 7)
	 * @return the server response, or null if none was read
	 */
	protected String uploadFile(Object... params) {
		String db_path = (String) params[0];
		String url = (String) params[1];
		String caption = (String) params[2];
		// These five values live in fields because handleResult, which runs after this method
		// returns, hands them to the callback; params needs at least eight entries, each a String
		// except index 6, or this throws before the try.
		userId = (String) params[3];
		fileName = (String) params[4];
		fileId = (String) params[5];
		extra = params[6];
		token = (String) params[7];

		FileInputStream fis = null;
		int bytesAvailable;
		int bufferSize;
		byte[] buffer;
		int bytesRead;
		int maxBufferSize = 1024;

		try {
			fis = new FileInputStream(new File(db_path));

			// open a URL connection
			URL url2 = new URL(ServerOverride.url(url));
			HttpURLConnection connection = (HttpURLConnection) url2
					.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			int chunk_size = (int) maxBufferSize;
			// Chunked streaming in 1024-byte chunks sends the body without a known length and
			// without the connection holding the whole file in memory.
			connection.setChunkedStreamingMode(chunk_size);
			connection.setRequestMethod("POST");
			byte i = (byte)(seed&174);
			byte y = (byte)(ENCODED_BYTES[9] - 1);
			// The header name comes from decodeString, with arguments derived from seed and the
			// table.
			connection.setRequestProperty(decodeString(i,y,(byte)(y|11)).intern(), "Keep-Alive");
			// The boundary is the fixed text *****, so the part opens with --***** and the body
			// closes with --*****--.
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + "*****");

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes("--" + "*****" + "\r\n");
			// caption supplies the part's header lines; only one CRLF follows it, so the blank
			// line that ends those headers must come from caption's own trailing CRLF.
			dos.writeBytes(caption);
			dos.writeBytes("\r\n");

			bytesAvailable = fis.available(); // Get the size of the file

			// Each read asks for at most 1024 bytes, fewer when available() reports less: a
			// 3000-byte file goes out as 1024, 1024 and 952, then available() gives 0, the read of
			// length 0 returns 0, and the loop ends.
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];

			bytesRead = fis.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				try {
					try {
						dos.write(buffer, 0, bytesRead);
					} catch (OutOfMemoryError e) {

					}
					bytesAvailable = fis.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);

					bytesRead = fis.read(buffer, 0, bufferSize);
				} catch (Exception e) {
					// a failed chunk stops the copy, the request is still finished
					failed = true;
					break;
				}
			}

			dos.writeBytes("\r\n");
			dos.writeBytes("--" + "*****" + "--" + "\r\n");
			// The body is finished before the response is read: a chunked stream flushed after
			// that throws "closed", which would mark every upload failed.
			dos.flush();
			dos.close();

			// The response is read only after the body is closed; it becomes result, which stays
			// null if any step before it threw.
			result = NetworkUtils.readStream(connection.getInputStream());

			fis.close();
		} catch (Exception e) {
			failed = true;
		} finally {
			// This close runs on every path, including when the connection or a write threw before
			// the close inside the try.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	protected void handleResult(String result) {
		super.onPostExecute(result);

		// A failure reports onEvent with empty strings and the saved extra.
		if(failed){
			callback.onEvent("", "", extra);
		}else{
			try{
				JSONObject ret = new JSONObject(result);
				if(ret != null){
					// A null result makes the JSONObject constructor throw, which reaches onEvent
					// in the catch; a response without this key calls no callback at all.
					if(ret.has(decodeString((byte)(ENCODED_BYTES[9] - 1), (byte)(ENCODED_BYTES[9] - 1 | 7), (byte)(((ENCODED_BYTES[9] - 1) | 7) - 5)).intern())){

						String status = ret.getString(decodeString((byte)(ENCODED_BYTES[9] - 1), (byte)(ENCODED_BYTES[9] - 1 | 7), (byte)(((ENCODED_BYTES[9] - 1) | 7) - 5)).intern());

						// A status equal to the decoded value is reported like a failure; any
						// other status passes the stored ids, name, extra and token to
						// onDetailedEvent.
						if(status.equals(decodeString((byte)59, (byte)9, (byte)(ENCODED_BYTES[9] - 1)).intern())){
							callback.onEvent("", "", extra);
						}else{
							callback.onDetailedEvent(userId, fileId, fileName, extra, token);
						}
					}
				}
			}catch(Exception e){
				callback.onEvent("", "", extra);
			}




		}
	}

	/**
	 * The key starts at 107 minus nRows and table reading starts at index 15 minus initialKey;
	 * each step stores the key's low byte, then adds the next table byte plus 16, for 10 minus
	 * rowSize chars in all.
	 */
	private static String decodeString(int nRows, int rowSize, short initialKey) {
		byte[] arr = FileUploadTask.ENCODED_BYTES;
		int key = 107 - nRows;
		int keyShift = 15 - initialKey;
		int idx = 0;
		int arrSize = 10 - rowSize;
		byte[] decodedBytes = new byte[arrSize];
		byte currentByte;
		if (arr == null) {
			key = keyShift++ + arrSize + 16;
		}
		for (;;) {
			currentByte = (byte)key;
			decodedBytes[idx++] = currentByte;

			if (idx == arrSize) break;
			currentByte = arr[keyShift++];
			key = key + currentByte + 16;
		}

		return new String(decodedBytes, 0);
	}
}
