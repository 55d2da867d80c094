/*
 * Background task that edits one element of the saved-contacts JSON array kept in UserPrefs. It
 * finds the element whose "qbid" equals the first argument, writes the second argument into one of
 * its fields, and saves the whole array back. onPreExecute must run first to create the storage.
 * Any exception sets failed, and onPostExecute then reports through the callback's onComplete
 * instead of onResult. Field names are built at run time by decodeKey from keyBytes.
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
 * A class that updates what ever that is passed in to a field in the Json record.
 */
public class JsonFieldUpdateTask extends AsyncTask<String, Void, String> {

	ObjectCallback callback;
	String placeholder = "###############";
	UserPrefs storage;
	String result;
	Context context;
	List<NameValuePair> params;
	boolean failed = false;
	
	public JsonFieldUpdateTask(Context context, ObjectCallback callback) {
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Storage is created on the main thread before doInBackground reads from it.
		storage = new UserPrefs(context);
		params = new ArrayList<NameValuePair>();
		failed = false;
	}
	
	@Override
	protected String doInBackground(String... params) {

			try {
				String qbid = params[0];
				String column = params[1];

				String savedcontact_existed = storage.getSavedContactsExisted();
				JSONArray savedcontactsexisted_array = new JSONArray(savedcontact_existed);


				for (int i = 0; i < savedcontactsexisted_array.length(); i++) {

					JSONObject json_data = savedcontactsexisted_array.getJSONObject(i);
					// This key is read from every element before the qbid test, so an element
					// lacking it throws and aborts the update, leaving storage unchanged.
					String quid_local = json_data.getString(decodeKey(keyBytes[4], keyBytes[14], keyBytes[14]).intern());
					if(json_data.getString("qbid").equals(qbid))
					{
						json_data.put(decodeKey(keyBytes[14], keyBytes[4], keyBytes[4]).intern(), column);
						// Only the first match is changed; with no match, the unchanged array is
						// still written back.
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
		
		// An exception from onResult is caught and routed to onComplete rather than propagating on
		// the main thread.
		try {
			callback.onResult(response);
		} catch (Exception e) {
			callback.onComplete();
			return;
		}
	}

	/**
	 * Builds a byte string of length 9 - 4*first. The first byte is third*18 + 97 and each later
	 * byte adds keyBytes[index], with index starting at 12 - 8*second. The null branch cannot run
	 * because keyBytes is a constant.
	 */
	private static String decodeKey(int first, byte second, int third) {
		int index = 12 - second * 8;
		int size = 9 - first * 4;
		int value = third * 18 + 97;
		int position = 0;
		byte[] key = keyBytes;
		byte[] bytes = new byte[size];
		int last = size - 1;
		if (key == null) {
			value += last;
			index++;
		}
		while (true) {
			bytes[position] = (byte) value;
			if (position == last) {
				return new String(bytes, 0);
			}
			position++;
			value += key[index];
			index++;
		}
	}

	private static int seed = 203;
	private static final byte[] keyBytes = {88,(byte)217,58,
			(byte)240,1,(byte)237,19,1,(byte)254,(byte)250,6,(byte)244,15,(byte)249,0,(byte)251
	};

}
