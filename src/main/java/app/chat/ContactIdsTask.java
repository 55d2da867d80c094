/*
 * Reads every stored user's user_id on a background thread and joins them into one comma-separated
 * list of quoted, "z"-prefixed ids, then hands the text to an ObjectCallback on the main thread.
 * doInBackground runs loadUserIds, which records any exception in the failed field. onPostExecute
 * passes the result to handleResult, which reads that flag to choose between onResult and
 * onComplete.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ContactIdsTask extends AsyncTask<String, String, String> {

	ObjectCallback db_callback;
	Context context;

	String result;

	boolean failed = false;

	String placeholder = "###############";

	List<NameValuePair> params;
	
	private static final byte[] ENCODED_BYTES = {99, -72, 73, 72, -1, 11, -16, 16, -13, -8, 5, -12};

	private static int seed = 141;

	public ContactIdsTask(Context context, ObjectCallback db_callback) {
		this.db_callback = db_callback;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		params = new ArrayList<NameValuePair>();

		failed = false;
	}

	@Override
	protected String doInBackground(String... values) {
		return loadUserIds(values);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String loadUserIds(String... values){
		try
		{
			String params = "";
			// The list is built only when the first argument equals a string decoded from the
			// table; otherwise result keeps its initial null.
			if(values[0].equals(decodeString((byte)(ENCODED_BYTES[4]+1), (byte)(ENCODED_BYTES[4]+1), (byte)(ENCODED_BYTES[4]+1)).intern())){

				Cursor c = ChatDatabase.getInstance(context).getUsers();
				if(c.getCount()!= 0){
					c.moveToFirst();
					do{
						String userId = "z" + c.getString(c.getColumnIndex("user_id"));
						String newParam = String.format("\"%s\",", userId);
						params += newParam;
					}while(c.moveToNext());
				}
				c.close();

				// Users "1" and "2" give "z1","z2", and this strip removes the final comma; with
				// no users, params stays empty and result becomes the empty string.
				if (params.length() > 2 && params.endsWith(",")){
					params = params.substring(0, params.length() - 1);
				}

				result = params;
			}

		}
		catch(Exception e)
		{
			failed = true;
		}
		return result;
	}
	/**
	 * A caught exception goes to onComplete; otherwise the result, even empty or null, goes to
	 * onResult, and an exception thrown there also falls back to onComplete.
	 */
	protected void handleResult(String result) {
		super.onPostExecute(result);
		if(failed)
		{
			db_callback.onComplete();
		}else{
			try{
				db_callback.onResult(result);
			}catch(Exception e){
				db_callback.onComplete();
			}
		}
	}

	/**
	 * The first argument sets the starting key, the third the table position read from, and the
	 * second the length, 9 minus twice it; each step stores the key's low byte, then subtracts the
	 * next table byte and 3, and each byte becomes one char with high byte 0.
	 */
	private static String decodeString(short idx, byte rowSize, short initialkey) {
		int addAmount = 3 - initialkey * 2;
		int key = idx * 2 + 117;
		byte currentByte;
		int idx2 = 0;
		
		byte[] arr = ENCODED_BYTES;

		int arrSize = 9 - rowSize*2;
		byte[] decodedBytes = new byte[arrSize];
		int next = arrSize - 1;
		
		if (arr == null) {
			key = next + -key - 3;
		}
		for (;;) {
			currentByte = (byte)key;
			decodedBytes[idx2] = currentByte;
			if (idx2 == next) break;
			currentByte = arr[++addAmount];
			idx2++;
			key = key + -currentByte + -3;
		}

		return new String(decodedBytes, 0);
	}

}
