/*
 * Receives the start and end of a swipe on a list position and ignores both, so a swipe by itself
 * changes nothing in the fragment.
 */
package app.chat;

import com.welvebex.contact.widget.IndexorSwipeListView;

// Swipe list listener
class SwipeListListener implements IndexorSwipeListView.OnSwipeListener {
    final FriendsContactFragment fragment;

    SwipeListListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwipeStart(int position) {}
    @Override
    public void onSwipeEnd(int position) {}
}
