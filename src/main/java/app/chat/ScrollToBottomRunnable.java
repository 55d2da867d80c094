package app.chat;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/** Shows the last row of the one-to-one list. */
public class ScrollToBottomRunnable implements Runnable {
    @Override
    public void run() {
        OneToOneChatActivity.getMessagesList().setSelection(OneToOneChatActivity.getMessagesList().getCount() - 1);
    }
}
