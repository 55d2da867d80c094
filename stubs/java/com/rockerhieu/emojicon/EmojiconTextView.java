// Stand-in for the emojicon library's EmojiconTextView (io.github.rockerhieu:emojicon is not served):
// a TextView that shows emoji as the app's emoji drawables.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    private int emojiconSize;

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        EmojiconHandler.addEmojis(getContext(), builder, emojiconSize > 0 ? emojiconSize : (int) getTextSize());
        super.setText(builder, type);
    }

    /** Size of the emoji drawables, in pixels. */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        setText(getText());
    }
}
