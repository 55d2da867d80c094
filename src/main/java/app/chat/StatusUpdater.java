/*
 * Handles the status reply for a single contact started by lookupContact. It merges the reply into
 * the fragment's copy of the online map, publishes that map to MainActivity and sets the contact's
 * online flag.
 */
package app.chat;

import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.services.ChatService;

import java.util.HashMap;
import java.util.Map;

class StatusUpdater implements BooleanMapCallback {
	final ContactListFragment fragment;
	private final Contact contact;

	StatusUpdater(ContactListFragment f, Contact c) {
		fragment =f;
		contact =c;
	}

	@Override
	public void onResult(HashMap< String, Boolean > status) {
		// When the fragment's map is empty, the reply replaces MainActivity's map outright and the
		// contact stays offline.
		if (fragment.usersStatusMap.isEmpty()) {
			MainActivity.getInstance().onlineUsers =status;
			contact.setOnline(false);
		} else {
			for (Map.Entry< String, Boolean > item : status.entrySet()) {
				fragment.usersStatusMap.put(item.getKey(), item.getValue());
			}
			MainActivity.getInstance().onlineUsers =fragment.usersStatusMap;
			// As in the fragment's onResult, only the id's presence in the merged map counts. The
			// online value comes from ChatService.requestFlags and defaults to false.
			if (fragment.usersStatusMap.get(contact.getUserId()) !=null) {
				Boolean temp =false;
				if (ChatService.requestFlags.get(contact.getUserId()) !=null) {
					temp =ChatService.requestFlags.get(contact.getUserId());
				}
				contact.setOnline(temp);
			} else {
				contact.setOnline(false);
			}
		}
	}
}
