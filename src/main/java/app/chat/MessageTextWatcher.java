package app.chat;

import android.text.Editable;
import android.text.TextWatcher;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/**
 * Typing presence of the one-to-one screen: text appearing in the input sends typing on once,
 * the input becoming empty sends typing off (onStop sends it too while isTyping is set).
 */
public class MessageTextWatcher implements TextWatcher {
    final OneToOneChatActivity activity;

    public MessageTextWatcher(OneToOneChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean typing = s.toString().trim().length() > 0;
        if (typing != activity.isTyping) {
            activity.isTyping = typing;
            activity.sendPresence(ChatConstants.composingState, typing);
        }
    }
}
