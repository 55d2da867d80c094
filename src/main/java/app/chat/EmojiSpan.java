/*
 * Shows an emoji drawable resource inline in text as a size-by-size square; the drawable is loaded
 * from resources on first request and then reused for every later draw.
 */
package app.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;

    @SuppressWarnings("deprecation")
    private Drawable drawable;

    public EmojiSpan(Context context, int resourceId, int size) {
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable() {
        // If loading throws, the error is swallowed and drawable stays null, so this returns null
        // and the next call tries again.
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(resourceId);
                drawable.setBounds(0, 0, size, size);
            //noinspection CatchMayIgnoreException
            } catch (Exception e) {}
        }
        return drawable;
    }
}
