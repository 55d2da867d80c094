/*
 * ActionBarHeader callback passed by ContactSearchFragment.loadContacts; its done, cancel and
 * error hooks do nothing.
 */
package app.chat;

class FriendLoadCallback implements NavigationCallback {
	final ContactSearchFragment owner;

	FriendLoadCallback(final ContactSearchFragment owner) {
		this.owner = owner;

	}

	@Override
	public void onDone() {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError() {

	}

}
