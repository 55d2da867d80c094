/*
 * Reads every phone number from the device contacts, sorted by display name. Each number is
 * normalized against the user's own number, which is skipped. It is then matched against stored
 * friends by phone, and wrapped as a Contact whose online state comes from MainActivity's
 * onlineUsers map. The numbers it handles are collected in the static matchedNumbers and returned
 * together with the contacts in an ItemList.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Class ContactLoader.
 * Loads the phone contacts and matches them against the known friends.
 */
public class ContactLoader {

	/**
	 * These static fields carry values between loop iterations and calls. lastUserId is reset to
	 * "" whenever a number has no friend row, so a contact never inherits the previous friend's
	 * id.
	 */
	static String lastUserId = "", lastUserName = "";
	static String lastStatus;
	/** The columns. */
	String[] columns = null;
	/** The selection args. */
	String[] selectionArgs = null;
	static String TAG = ContactLoader.class.getSimpleName();
	/** The matched numbers. */
	public static ArrayList<String> matchedNumbers;


	/**
	 * Load contacts.
	 *
	 * @param ctx the ctx
	 * @return the contacts and the matched numbers
	 */
	public static ItemList loadContacts(Context ctx) {
		List<ListItem> result = new ArrayList<ListItem>();
		String numbers[] = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
		ChatDatabase dbHelper = ChatDatabase.getInstance(ctx);
		// The list is replaced on each call, so an earlier ItemList keeps its own list.
		matchedNumbers = new ArrayList<String>();
		String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
		Cursor cursor = 
				ctx.getContentResolver().
				query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						numbers,
						null,
						null,
						order
						);

		while (cursor.moveToNext()) {
			try {
				String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)), pnumber;
				String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String selfPhone = "";
				UserPrefs prefEditor = new UserPrefs(App.getInstance());
				selfPhone = prefEditor.getPhoneNumber();
				phone = NetworkUtils.toAsciiDigits(phone);
				// Numbers of five digits or fewer after digit conversion are dropped without being
				// added to matchedNumbers.
				if (phone.length() > 5) {
					phone = NetworkUtils.formatPhoneNumber(phone, selfPhone);
					// The own number is skipped before it is added to matchedNumbers.
					if (phone.equals(selfPhone))
						continue;
					Cursor cursor2;
					matchedNumbers.add(phone);
					pnumber = phone;
					cursor2 = dbHelper.getFriendByPhone(pnumber);
					if (cursor2.getCount() != 0) {
						cursor2.moveToFirst();
						do {

							// With several friend rows for one number, the last row's values
							// remain.
							lastUserId = cursor2.getString(cursor2.getColumnIndex("user_id"));
							lastUserName = cursor2.getString(cursor2.getColumnIndex("user_name"));
							lastStatus = cursor2.getString(cursor2.getColumnIndex("status_msg"));
							cursor2.getString(cursor2.getColumnIndex("phonenumber"));

						} while (cursor2.moveToNext());
					} else {
						lastUserId = "";
					}
					cursor2.close();
					boolean online = false;
					if (!lastUserId.equals("")) {
						// The map is copied before lookups. An id missing from it, or an empty
						// map, leaves online false.
						HashMap<String, Boolean> onlineMapCopy = new HashMap<String, Boolean>(MainActivity.getInstance().onlineUsers);
						if (!onlineMapCopy.isEmpty()) {
							online = (onlineMapCopy.get(lastUserId) != null) ? onlineMapCopy.get(lastUserId) : false;
						}
					}
					// The formatted phone number is used as both the full name and the avatar URL.
					Contact contact = new Contact(displayName, pnumber, lastUserId, online, pnumber);
					result.add(contact);
				}
			} catch (Exception e) {
				// A failing row is logged and skipped, and the loop continues with the next
				// contact.
				Log.e(TAG, "Failed to load contact row", e);
			}
		}

		cursor.close();

		return new ItemList(result, matchedNumbers);

	}



}
