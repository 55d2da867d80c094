package app.chat;

import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

import java.util.HashMap;

public class HistoryCallback implements BooleanMapCallback {
    final OneToOneChatActivity activity;

    public HistoryCallback(OneToOneChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(HashMap<String, Boolean> results) {
        // results is not read. Messages refresh from the online users only when that collection is
        // non-empty, and the cast assumes a chat activity is current.
        if(!MainActivity.getInstance().onlineUsers.isEmpty()) {
            ((OneToOneChatActivity)OneToOneChatActivity.getCurrentActivity()).updateOnlineBadge(MainActivity.getInstance().onlineUsers);
        }

    }
}
