/*
 * Confirms removal of one contact row. It deletes the contact from App's map, the owner's contacts
 * list, the adapter view and the database. It also clears any badge counter for that id and
 * restarts both unread-count tasks.
 */
package app.chat;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.welvebex.welvebex.App;

class DeleteContactListener implements
		android.content.DialogInterface.OnClickListener {
	final ContactSearchFragment owner;
	private final int position;

	DeleteContactListener(final ContactSearchFragment owner, final int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The item is read from the adapter before contacts.remove shifts later rows, since
		// position indexes both lists in the same order.
		ChatGroup item = (ChatGroup) ContactSearchFragment.contactAdapter.getItem(position);
		App.getInstance().getFailedMessages().remove(item.getDialogId());
		owner.contactsById = App.getInstance().getFailedMessages();
		owner.contacts.remove(position);
		owner.refreshList();
		// The dialog id is parsed as an int, so a non-numeric id throws NumberFormatException
		// here, after the in-memory removal.
		owner.database.deleteFriend(Integer.parseInt(item.getDialogId()));
		if (owner.contactsById.isEmpty()) {
			ContactSearchFragment.listView.setFastScrollEnabled(true);
			ContactSearchFragment.listView.setVisibility(View.INVISIBLE);
			owner.emptyView.setVisibility(View.VISIBLE);
		}
		// The badge counter is deleted only when a row for this id exists.
		Cursor cursor = owner.database.getBadgeCounterById(item.getDialogId());
		if (cursor.getCount() != 0) {
			owner.database.deleteBadgeCounter(item.getDialogId());
		}
		cursor.close();
		new FriendsTabFragment.UnreadCountTask().execute();
		owner.mainActivity.new UnreadCountTask().execute(new Integer[0]);
	}
}
