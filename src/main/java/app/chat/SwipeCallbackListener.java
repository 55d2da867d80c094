/*
 * Swipe listener for the favorites list whose start and end hooks do nothing.
 */
package app.chat;

import com.welvebex.contact.widget.IndexorSwipeListView;

class SwipeCallbackListener implements IndexorSwipeListView.OnSwipeListener {
    final FavoritesFragment owner;

    SwipeCallbackListener(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSwipeStart(int position) {
    }

    @Override
    public void onSwipeEnd(int position) {
    }
}
