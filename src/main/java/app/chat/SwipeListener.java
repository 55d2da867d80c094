/*
 * Swipe listener attached to the contact list by ContactSearchFragment; both the start and end
 * callbacks ignore the position and do nothing.
 */
package app.chat;

import com.welvebex.contact.widget.IndexorSwipeListView;

class SwipeListener implements IndexorSwipeListView.OnSwipeListener {
	final ContactSearchFragment owner;

	SwipeListener(final ContactSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSwipeStart(int position) {
	}

	@Override
	public void onSwipeEnd(int position) {
	}

}
