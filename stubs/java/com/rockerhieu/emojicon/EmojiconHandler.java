// Stand-in for part of the emojicon library (io.github.rockerhieu:emojicon is not served): marks each
// emoji of a text with an app.chat.EmojiSpan that draws the drawable named emoji_<hex code point>.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import app.chat.EmojiSpan;

final class EmojiconHandler {
    private EmojiconHandler() {
    }

    static void addEmojis(Context context, Spannable text, int size) {
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            if (codePoint >= 0x80) {
                int resId = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint),
                        "drawable", context.getPackageName());
                if (resId != 0) {
                    text.setSpan(new EmojiSpan(context, resId, size), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += length;
        }
    }
}
