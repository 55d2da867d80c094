package app.chat;

import android.widget.AbsListView;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatScrollStateListener implements android.widget.AbsListView.OnScrollListener {
    final OneToOneChatActivity activity;

    public ChatScrollStateListener(OneToOneChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is SCROLL_STATE_IDLE and 1 is SCROLL_STATE_TOUCH_SCROLL. A fling (2) leaves
        // isScrolling as it was.
        switch(scrollState) {
            case 0:
                OneToOneChatActivity.isScrolling = false;
                break;
            case 1:
                OneToOneChatActivity.isScrolling = true;
        }

    }
}
