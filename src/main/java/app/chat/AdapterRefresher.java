/*
 * Redraws the contact list after a contact's fields change; ContactStatusReceiver posts it to the
 * UI thread.
 */
package app.chat;

class AdapterRefresher implements Runnable {
	final ContactStatusReceiver receiver;

	AdapterRefresher(ContactStatusReceiver r) {
		receiver =r;
	}

	@Override
	public void run() {
		receiver.fragment.adapter.notifyDataSetChanged();
	}
}
