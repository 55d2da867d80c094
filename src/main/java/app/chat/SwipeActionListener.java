/*
 * Swipe start and end callbacks for the group list's IndexorSwipeListView; both receive the row
 * position and take no action.
 */
package app.chat;

import com.welvebex.contact.widget.IndexorSwipeListView;

class SwipeActionListener implements IndexorSwipeListView.OnSwipeListener {
    final GroupContactsFragment owner;

    SwipeActionListener(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onSwipeStart(int position) {

    }

    @Override
    public void onSwipeEnd(int position) {

    }

}
