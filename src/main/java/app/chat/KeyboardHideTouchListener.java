/*
 * Touch handler that hides the soft keyboard whenever the view it is attached to is touched.
 */
package app.chat;

import android.view.MotionEvent;
import android.view.View;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class KeyboardHideTouchListener implements View.OnTouchListener {
    final GroupChatActivity activity;

    public KeyboardHideTouchListener(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppUtils.hideKeyboard(activity);
        // Returning false leaves the touch unconsumed, so the view still gets its usual handling.
        return false;
    }
}
