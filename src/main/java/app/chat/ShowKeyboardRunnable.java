package app.chat;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

/**
 * Asks the input method to show the soft keyboard for the given field. Flags 0 requests neither
 * implicit nor forced mode.
 */
public class ShowKeyboardRunnable implements Runnable {
    private final EmojiconEditText text;
    final OneToOneChatActivity activity;

    public ShowKeyboardRunnable(OneToOneChatActivity activity, EmojiconEditText text) {
         this.activity = activity;
         this.text = text;
    }

    @Override
    public void run() {
         ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.text, 0);
    }
}
