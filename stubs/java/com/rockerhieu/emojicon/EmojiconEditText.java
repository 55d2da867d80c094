// Stand-in for the emojicon library's EmojiconEditText (io.github.rockerhieu:emojicon is not served):
// an EditText that shows typed or inserted emoji as the app's emoji drawables.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (getText() != null) {
            EmojiconHandler.addEmojis(getContext(), getText(), (int) getTextSize());
        }
    }
}
