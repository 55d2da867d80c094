package app.chat;

import android.database.Cursor;

import com.welvebex.welvebex.App;

/**
 * The friend-request tab of FriendsTabFragment: the friends list over the users whose friend
 * request waits for an answer (isfriendreq "1", as ChatDatabase.getPendingFriendRequests reads it).
 */
public class FriendRequestFragment extends FriendsContactFragment {

	@Override
	public void loadContacts() {
		Cursor cursor = database.getFriendsByRequestStatus("1");
		contactCount = cursor.getCount();
		contacts.clear();
		if (contactCount != 0) {
			contacts = buildContactList(cursor, contacts, database, App.getInstance().getReadMessages());
		}
		cursor.close();
	}
}
