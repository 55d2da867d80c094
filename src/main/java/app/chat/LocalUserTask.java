/*
 * Loads one friend's stored profile from the local chat database and passes it to a
 * ChatListCallback as a one-element Ticket list. The background step only takes the first argument
 * as the user id. All database work happens later in handleResponse, on the UI thread. The id must
 * parse as an int. A null id, a missing row or any exception ends in onComplete instead of
 * onResult.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class LocalUserTask extends AsyncTask {

	String tag = LocalUserTask.class.getSimpleName();
	ChatListCallback callback;
	Context context;
	String action, userId;
	/**
	 * Set when the argument array cannot supply an id. handleResponse then skips the lookup and
	 * reports onComplete.
	 */
	boolean failed = false;
	List<NameValuePair> params;
	ChatDatabase database;

	public LocalUserTask(Context context, String action,
			ChatListCallback callback) {
		this.callback = callback;
		this.context = context;
		this.action = action;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		params = new ArrayList<NameValuePair>();
		failed = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The varargs must be a String[] at runtime, as with execute(new String[]{"42"}). Another
		// Object[] would fail this cast on the background thread.
		return sendRequest((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// AsyncTask runs this on the UI thread, so the cursor reads and callbacks below happen
		// there.
		handleResponse((String) result);
	}

	protected String sendRequest(String... urls) {
		try {
			// An empty argument array throws here and marks the task failed. userId then stays
			// null and is returned as such.
			userId = urls[0];
		} catch (Exception e) {
			failed = true;
		}
		return userId;
	}

	protected void handleResponse(String result) {
		super.onPostExecute(result);
		// The database is fetched only now, after the background step has finished.
		database = ChatDatabase.getInstance(context);
		if (failed)
			callback.onComplete();
		else {
			try {
				if (result != null) {
					// A non-numeric id throws NumberFormatException, which is caught below and
					// reported as onComplete. For example, "42" looks up friend 42.
					Cursor c = database.getFriend(Integer.parseInt(result));
					
					if (c != null) {
						if (c.getCount() > 0) {
							c.moveToFirst();
							// Each row builds its own new one-ticket list and makes its own
							// onResult call, so a cursor with two rows calls onResult twice.
							do {
								String gender = c.getString(c.getColumnIndex("user_gender"));
								String tag_age = c.getString(c.getColumnIndex("user_age"));
								String country = c.getString(c.getColumnIndex("user_country"));
								String tag_interests = c.getString(c.getColumnIndex("user_interests"));
								String tag_relationship = c.getString(c.getColumnIndex("user_relationship"));
								String tag_friendsonly = c.getString(c.getColumnIndex("friends_only"));
								String tag_publicusersetting = c.getString(c.getColumnIndex("public_profile"));
								String tag_allowcalls = c.getString(c.getColumnIndex("allow_video_calls"));
								String tag_allowvoicecalls = c.getString(c.getColumnIndex("allow_voice_calls"));
								String tag_showmyloc = c.getString(c.getColumnIndex("show_my_location"));
								String tag_showmeonline = c.getString(c.getColumnIndex("show_me_online"));
								String tag_recnotif = c.getString(c.getColumnIndex("receive_notification"));
								String tag_gender = c.getString(c.getColumnIndex(decode(1, (short) 15, (byte) 4).intern()));
								String phoneNumber = c.getString(c.getColumnIndex("phonenumber"));
                                
								String profileImage = c.getString(c.getColumnIndex(decode(0, (short) 8, (byte) 1).intern()));
								String thumbImage = c.getString(c.getColumnIndex(decode(0, (short) 0, (byte) 0).intern()));
								String statusmsg = c.getString(c.getColumnIndex("status_msg"));
								String tag_country = c.getString(c.getColumnIndex("user_name"));
								ArrayList<Ticket> tickets = new ArrayList<Ticket>();
		
								// Ticket takes eighteen strings, and the order differs from the
								// read order. Country goes second and age fourth. The value read
								// from user_name goes fifteenth, and the status message sixteenth.
								tickets.add(new Ticket(gender, 
														country, 
														tag_interests,
														tag_age, 
														tag_relationship,
														tag_publicusersetting,
														tag_friendsonly, 
														tag_allowcalls, 
														tag_allowvoicecalls, 
														tag_showmeonline, 
														tag_showmyloc, 
														tag_recnotif, 
														tag_gender, 
														phoneNumber, 
														tag_country, 
														statusmsg, 
														profileImage, 
														thumbImage));
								// The members screen and its list handler read the member's id as the title.
								tickets.get(0).title = result;
						
						        callback.onResult(tickets);
						       } while (c.moveToNext()); 
							 }else{
								 // A cursor with no rows reports onComplete, the same as a null
								 // cursor or a null id.
								 callback.onComplete();
							 }
					} else {
						callback.onComplete();
					}
				} else {
					callback.onComplete();
				}

			} catch (Exception e) {
				// Any exception from parsing, column reads or the callback itself lands here and
				// becomes onComplete.
				callback.onComplete();

			}
		}

	}

	// Rebuilds a string from the encoded byte table.
	private static String decode(int start, short offset, byte lengthKey) {
		// The output has 9 - lengthKey bytes, and the first is 108 - 11 * start. Each later byte
		// subtracts the table entry at the running index, which starts at offset + 4, and then
		// adds 1.
		int index = offset + 4;
		byte[] table = encodedBytes;
		int value = 108 - start * 11;
		int pos = 0;
		int length = 9 - lengthKey;
		byte[] out = new byte[length];
		if (table == null)
			value = length + -index++ + 1;
		do {
			out[pos] = (byte) value;
			// new String(out, 0) is the hibyte constructor, so each byte becomes a char whose high
			// byte is 0.
			if (++pos == length)
				return new String(out, 0);
			byte step = table[index];
			index++;
			value = value + -step + 1;
		} while (true);
	}

	private static final byte[] encodedBytes = new byte[] 
	   	         		    { 46, 57, 1, 83, -2, 2, 8, -1, -10, 0, 18, 0, 12, -18, 12, -10, 0, 18, 0, -14, 8, 1, 6 };

	private static int seed = 86;
}
