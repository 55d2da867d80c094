package app.chat;

import android.view.MotionEvent;
import android.view.View;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatTouchListener implements android.view.View.OnTouchListener {
    final OneToOneChatActivity activity;
    public ChatTouchListener(OneToOneChatActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Hides the keyboard on any touch. Returning false lets the view still handle the event.
        AppUtils.hideKeyboard(this.activity);
        return false;
    }
}
