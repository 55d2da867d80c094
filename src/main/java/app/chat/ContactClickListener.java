/*
 * Handles taps on contact rows. It reads from whichever list the fragment is showing:
 * filteredContacts while a search is active, contacts otherwise. Taps on a contact with a user id
 * open a one-to-one chat. Taps on a contact without one send a request with the contact's avatar
 * URL and then offer the app's share chooser.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.util.List;

class ContactClickListener implements AdapterView.OnItemClickListener {
	final ContactListFragment fragment;

	ContactClickListener(ContactListFragment f) {
		fragment =f;
	}

	@Override
	public void onItemClick(AdapterView< ? > parent, View view, int which, long id) {
		List< ListItem > items;
		// The list is chosen the same way applyFilter chooses the adapter's list, so the row
		// position `which` indexes the list that is on screen.
		if (ContactListFragment.searchActive) {
			items =ContactListFragment.filteredContacts;
		} else {
			items =ContactListFragment.contacts;
		}
		float offset =ContactListFragment.contactListView.getSwipeMenu().getTouchX();
		// Taps whose swipe-menu touch x lies strictly between -1 and 45 are ignored. A touchX of
		// 30 does nothing, while 45 or -1 go on to open or share.
		if (!((offset < 45) && (offset > -1))) {
			if (items.get(which).getUserId() !=null && !(items.get(which).getUserId().equals(""))) {
				Bundle extras =new Bundle();

				extras.putString("back", fragment.getResources().getString(R.string.Contact_tab));
				// A user id that is not numeric makes Integer.parseInt throw here.
				extras.putInt("user_id", Integer.parseInt(items.get(which).getUserId()));
				App.getInstance().openOneToOneChat(fragment.getActivity(), extras);
			} else {
				// The cast assumes every row without a user id is a Contact.
				App.getInstance().sendFileRequest(((Contact) items.get(which)).getAvatarUrl(),
						ChatConstants.checkContactKey, 0).booleanValue();
				fragment.shareApp();
			}
		}
	}
}
