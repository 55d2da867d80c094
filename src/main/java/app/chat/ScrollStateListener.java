/*
 * Copies the group chat list's scroll state into the static GroupChatActivity.isScrolling flag and
 * ignores the per-frame onScroll calls.
 */
package app.chat;

import android.widget.AbsListView;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class ScrollStateListener implements AbsListView.OnScrollListener{
    final GroupChatActivity activity;

    public ScrollStateListener(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fling has no case, so the flag set by touch scrolling stays true until the list comes to
        // rest.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                GroupChatActivity.isScrolling = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                GroupChatActivity.isScrolling = true;
                break;

        }
    }
}
