/*
 * Runs on the UI thread after loadContacts. It installs a fresh adapter over the reloaded contacts
 * and hides the progress bar.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.R;

class ContactListUpdater implements Runnable {
	final ContactListFragment fragment;

	ContactListUpdater(ContactListFragment f) {
		fragment =f;
	}

	@Override
	public void run() {
		fragment.adapter = new ContactListAdapter(ContactListFragment.appContext, R.layout.contact_item, ContactListFragment.contacts);
		ContactListFragment.contactListView.setFastScrollEnabled(true);
		ContactListFragment.contactListView.setAdapter(fragment.adapter);
		fragment.progressBar.setVisibility(View.GONE);
	}
}
