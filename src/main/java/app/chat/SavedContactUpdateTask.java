/*
 * Background task that rewrites the profile fields of one saved contact in the JSON array kept in
 * UserPrefs. It finds the element whose "qbid" matches the first argument, stores the remaining
 * five arguments under their keys, and saves the whole array back. onPreExecute must run first to
 * create the storage. Any exception sets failed, and the result is then reported through
 * onComplete instead of onResult. Some key names are built at run time by decodeKey.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class that asynchronously updates the profile fields of a saved contact in local storage.
 */
public class SavedContactUpdateTask extends AsyncTask<String, Void, String> {
	
	ObjectCallback callback;
	String placeholder = "###############";
	UserPrefs storage;
	String result;
	Context context;
	List<NameValuePair> params;
	boolean failed = false;
	
	public SavedContactUpdateTask(Context context, ObjectCallback callback) {
		
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		storage = new UserPrefs(context);
		params = new ArrayList<NameValuePair>();
		failed = false;
	}
	
	@Override
	protected String doInBackground(String... params) {

		try {
			// Six arguments are expected in this order; passing fewer throws an index exception,
			// which is caught below and reported as a failure.
			String qbid = params[0];
			String user_status = params[1];
			String profile_image_url = params[2];
			String latitude = params[3];
			String longitude = params[4];
			String phone_number = params[5];

			String savedcontact_existed = storage.getSavedContactsExisted();
			JSONArray savedcontactsexisted_array = new JSONArray(savedcontact_existed);

			for (int i = 0; i < savedcontactsexisted_array.length(); i++) {

				JSONObject json_data = savedcontactsexisted_array.getJSONObject(i);
				// Reading this key from each element before the qbid test means one element
				// without it aborts the whole update.
				String quid_local = json_data.getString(decodeKey((byte) keyBytes[21], (byte) keyBytes[21], (byte) (keyBytes[21] + 4)).intern());
				if(json_data.getString("qbid").equals(qbid))
				{
					json_data.put(decodeKey((byte) (keyBytes[12] - 1), (byte) keyBytes[10], (byte) keyBytes[21]).intern(), user_status);
					json_data.put(decodeKey((byte) keyBytes[8], (byte) -keyBytes[19], (byte) -keyBytes[11]).intern(), profile_image_url);
					// Coordinates and phone number are stored as the strings passed in, without
					// parsing.
					json_data.put("lat", latitude);					
					json_data.put("long", longitude);
					json_data.put("phonenumbr", phone_number);
					// Only the first matching element is updated; with no match, the array is
					// still saved unchanged.
					break;
				}
			}

			String mmq  =   savedcontactsexisted_array.toString();
			storage.setSavedContactsExisted(mmq);


		} catch (Exception e) {
			failed = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) { 
		deliverResult(result);
	}
	
	protected void deliverResult(String response) {
		super.onPostExecute(response);
		
		if (failed) {
			callback.onComplete();
			return;
		}
		
		// An exception thrown by onResult is caught and passed on to onComplete instead.
		try {
			callback.onResult(response);
		} catch (Exception e) {
			callback.onComplete();
			return;
		}
	}

	/**
	 * Builds a byte string of length 9 - third. The first byte is first + 97, index starts at 18 -
	 * second and is incremented before each step, and each later byte subtracts keyBytes[index].
	 * The null branch cannot run because keyBytes is a constant.
	 */
	private static String decodeKey(byte first, short second, short third) {
		int position = 0;
		int size = 9 - third;
		int value = first + 97;
		byte[] key = keyBytes;
		int index = 18 - second;
		byte[] bytes = new byte[size];
		int last = size - 1;
		if (key == null) {
			value = index + -last;
		}
		while (true) {
			index++;
			bytes[position] = (byte) value;
			if (position == last) {
				return new String(bytes, 0);
			}
			position++;
			value += -key[index];
		}
	}

	private static int seed = 177;
	private static final byte[] keyBytes = {111,-39,30,
			-52,5,6,-8,-3,13,-12,8,-1,19,-19,-1,2,6,
			-6,12,-15,7,0,5
	};

}
