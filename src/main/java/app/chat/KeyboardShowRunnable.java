/*
 * Asks the input method manager, reached through the activity, to show the soft keyboard for the
 * given emoji text field. Flags 0 request an ordinary show, neither forced nor implicit.
 */
package app.chat;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.welvebex.welvebex.activities.GroupChatActivity;

public class KeyboardShowRunnable implements Runnable
{
    final GroupChatActivity activity;
    private final EmojiconEditText editText;

    public KeyboardShowRunnable(GroupChatActivity activity, EmojiconEditText editText)
    {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run()
    {
        // getSystemService needs a Context, which the activity supplies.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
