/*
 * Receives the contact screen's header events. Done pops the back stack first and then asks
 * MainActivity to refresh its listener. Cancel and error are ignored.
 */
package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

class SyncCallback implements NavigationCallback {
	final ContactListFragment fragment;

	SyncCallback(ContactListFragment f) {
		fragment =f;
	}

	@Override
	public void onDone() {
		fragment.getActivity().getSupportFragmentManager().popBackStack();
		((MainActivity) fragment.getActivity()).refreshListener();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onError() {
	}
}
