/*
 * Sends an abuse report as a form POST and passes the server's reply value to an ObjectCallback.
 * The background step builds four form fields, the fixed value "rpu" plus the first three
 * arguments, and posts them. handleResponse then parses the reply as JSON on the UI thread. Only a
 * reply holding the expected key reaches onResult, with that key's string value. A network
 * exception, a parse error or a missing key all end in onComplete.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAbuseTask extends AsyncTask {

	String tag = MatchesTask.class.getSimpleName();
	ObjectCallback callback;
	Context context;
	boolean failed = false;
	String result;
	List<NameValuePair> params;

	public ReportAbuseTask(Context context, ObjectCallback callback) {
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		params = new ArrayList<NameValuePair>();
		failed = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendRequest((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}

	/**
	 * This needs at least three arguments. Fewer throws ArrayIndexOutOfBoundsException, which
	 * marks the task failed before any POST is sent.
	 */
	protected String sendRequest(String... urls) {
		try {
			params.add(new BasicNameValuePair(decode((byte) 35, 42, 0).intern(), "rpu"));
			params.add(new BasicNameValuePair("fi", urls[0]));
			params.add(new BasicNameValuePair(decode((byte) 40, 41, 12).intern(), urls[1]));
			params.add(new BasicNameValuePair("mq", urls[2]));
			result = NetworkUtils.postForm(context, decode((byte) 0, 0, 7).intern(), params);
		} catch (Exception e) {
			failed = true;
		}
		return result;
	}

	protected void handleResponse(String result) {
		// AsyncTask's default onPostExecute does nothing, so every callback here is made directly
		// by this method.
		super.onPostExecute(result);
		if (failed) {
			callback.onComplete();

		} else {
			try {
				// A reply that is not a JSON object throws JSONException here, and that becomes
				// onComplete.
				JSONObject jObj = new JSONObject(result);
				if (jObj != null) {
					// A reply without this key ends in onComplete.
					if (jObj.has(decode((byte) 39, 48, 10).intern())) {
						String s = jObj.getString(decode((byte) 39, 48, 10)
								.intern());
						callback.onResult(s);
					} else {
						callback.onComplete();
					}
				}

			} catch (JSONException e) {
				callback.onComplete();

			}
		}

	}

	// Rebuilds a string from the encoded byte table.
	private static String decode(byte lengthKey, int offset, int start) {
		// The output has 42 - lengthKey bytes, and the first is start + 97. Each later byte
		// subtracts the table entry at the running index, from offset + 4 upward, and then adds 1.
		int pos = 0;
		int length = 42 - lengthKey;
		int index = offset + 4;
		int value = start + 97;
		byte[] table = encodedBytes;
		byte[] out = new byte[length];
		if (table == null)
			value = length + -index++ + 1;
		do {
			out[pos] = (byte) value;
			if (++pos == length)
				return new String(out, 0);
			byte step = table[index];
			index++;
			value = value + -step + 1;
		} while (true);
	}

	private static final byte[] encodedBytes = new byte[] 
					{ 9, -19, -13, 7, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1,
		               13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 63, -35, -2, 40,
		               -17, 0, -18, 39, 13, -1, -16, 12, -5, 2, 1, 7, -19 };
				private static int seed = 196;
}
