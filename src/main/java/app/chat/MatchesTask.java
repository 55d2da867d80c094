/*
 * Fetches the user's match contacts and passes the contacts string to a StringCallback. The
 * contacts come either from a copy saved in UserPrefs or from a form POST. The third argument
 * picks the mode: 1 asks NetworkUtils.getClientId for the result, and any other number posts four
 * form fields built from the first two arguments and a device id. handleResponse treats the
 * literal reply "1locally" as a cue to return the saved copy. Otherwise it parses a JSON reply
 * and, on one status value, saves the contacts back to UserPrefs before delivering them.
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

public class MatchesTask extends AsyncTask {

	String tag = MatchesTask.class.getSimpleName();
	StringCallback callback;
	Context context;
	boolean failed = false;
	String result;
	int mode;
	List<NameValuePair> params;
	/**
	 * Created in onPreExecute, and handleResponse relies on it. The task must therefore go through
	 * execute rather than having handleResponse called directly.
	 */
	UserPrefs store;

	public MatchesTask(Context context, StringCallback callback) {
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		store = new UserPrefs(context);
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

	protected String sendRequest(String... urls) {
		try {
			// A missing or non-numeric third argument throws and marks the task failed. For
			// example, {"7","x","1"} takes the client-id branch and {"7","x","0"} takes the POST
			// branch.
			mode = Integer.parseInt(urls[2]);
			if (mode == 1) {
				result = NetworkUtils.getClientId(context);
			} else {
				params.add(new BasicNameValuePair(decode((short) 16, 49, 34),
						"getmatches1"));
				params.add(new BasicNameValuePair(decode((short) 5, 64, 29),
						urls[0]));
				params.add(new BasicNameValuePair(decode((short) 34, 61, 35), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));
				params.add(new BasicNameValuePair(decode((short) -1, 61, 34),
						urls[1]));
				result = NetworkUtils.postForm(context, decode((short) 39, 56,
						0), params);
			}
		} catch (Exception e) {
			failed = true;
		}
		// On failure this is returned unset, but handleResponse checks failed first and does not
		// read it.
		return result;
	}

	protected void handleResponse(String result) {
		super.onPostExecute(result);
		if (failed)
			callback.onComplete();
		else {
			// The literal "1locally" skips JSON parsing and serves the contacts last stored by
			// setSavedContactsExisted.
			if (result.equals("1locally")) {
				String contacts = store.getSavedContactsExisted();
				callback.onResult(contacts);
			} else {
				try {
					JSONObject jObj = new JSONObject(result);
					if (jObj != null) {
						// Both keys must be present. A reply missing either one ends with no
						// callback at all.
						if (jObj.has(decode((short) 32, 59, 38))
								&& jObj.has(decode((short) 22, 51, 30))) {
							String userid = jObj.getString(decode((short) 32,
									59, 38));
							String contacts = jObj.getString(decode((short) 22,
									51, 30));
							// Only the first of the two compared status values stores and delivers
							// contacts. The second, and any unmatched value, leave the callback
							// uncalled.
							if (userid.equals(decode((short) 16, 1, 40))) {
								// Saving before onResult keeps the copy served by the "1locally"
								// path current.
								store.setSavedContactsExisted(contacts);
								callback.onResult(contacts);
							} else if (userid.equals(decode((short) 16, 0, 40))) {
								// no action for this status
							}
						}
					}
				} catch (JSONException e) {
					callback.onComplete();
				}
			}
		}
	}

	// Rebuilds a string from the encoded byte table.
	private static String decode(short offset, int start, int lengthKey) {
		// The output has 41 - lengthKey bytes, and the first is start + 48. Each later byte adds
		// the next table entry plus 1, reading from offset + 5 onward, because the index is bumped
		// before the read.
		int index = offset + 4;
		int length = 41 - lengthKey;
		int pos = 0;
		byte[] table = encodedBytes;
		int value = start + 48;
		byte[] out = new byte[length];
		if (table == null) {
			value = index + value + 1;
		}
		while (true) {
			int current = pos;
			index++;
			pos++;
			out[current] = (byte) value;
			if (pos == length) {
				// The result is interned, so equal decoded keys share one String instance.
				return new String(out, 0).intern();
			}
			value = value + table[index] + 1;
		}
	}

	private static final byte[] encodedBytes = new byte[] 
   	         		    { 12, -22, -124, -59, 11, -25, 14, -8, -1, -6, -9, 6, -2, -10, 8, 6, -9, -12, 2, 12, 0, 1, 16, -12, 5, -2, -1, 
   	         		        11, -1, 2, -15, 4, 4, -14, 18, -16, 13, -7, 19, 11, -15, 3, -5, 3, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, 
   	         		        -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55, 17, -13, -63, 23, 5, 
   	         		        -31, 23, 5, -31 };
   	   	   	   
   	   	   private static int seed = 182;
}
