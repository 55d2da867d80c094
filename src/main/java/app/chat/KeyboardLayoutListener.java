/*
 * On every global layout of the anchor's view tree, estimates the soft keyboard height and
 * notifies the keyboard callback. It also updates the popup's size, its visibility flag and any
 * deferred show.
 */
package app.chat;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.welvebex.welvebex.R;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final EmojiPopup popup;

    KeyboardLayoutListener(final EmojiPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        popup.anchorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = popup.anchorView.getRootView().getHeight();

        // Example: a root view 1920 tall with a visible frame from 0 to 1080 gives 840, and
        // subtracting a 63-pixel status bar leaves 777.
        int keyboardHeight = screenHeight - (r.bottom - r.top);

        int statusBarHeight = 0;
        int resourceId = popup.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = popup.context.getResources().getDimensionPixelSize(resourceId);
        }
        keyboardHeight -= statusBarHeight;

        // A gap of 100 pixels or less counts as no keyboard.
        if (keyboardHeight > 100) {

            popup.keyboardHeight = keyboardHeight;
            popup.setSize(WindowManager.LayoutParams.MATCH_PARENT, popup.keyboardHeight);

            // onKeyboardShown fires only on the change from hidden to shown; while the keyboard
            // stays shown, later layouts only resize.
            if (!popup.keyboardVisible && popup.keyboardCallback !=null) {
                popup.keyboardCallback.onKeyboardShown(popup.keyboardHeight);

            }
            popup.keyboardVisible = true;
            if(popup.showPending){
                popup.show();
                popup.showPending = false;
            }
        } else {
            popup.keyboardVisible = false;
            // Unlike the shown callback, this fires on every layout pass without a keyboard, not
            // just on the change.
            if(popup.keyboardCallback !=null) {
                popup.keyboardCallback.onKeyboardHidden();
            }
            popup.setSize(WindowManager.LayoutParams.MATCH_PARENT, (int) popup.context.getResources().getDimensionPixelSize(R.dimen.keyboard_height));
        }

    }
}
