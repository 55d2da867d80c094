package com.welvebex.welvebex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF drawable (stickers), or, placed in a layout, spins as a loading indicator.
 * A drawable that is not a GIF is shown as a still image.
 */
@SuppressWarnings("deprecation")
public class Gif_View extends View {
    private Movie movie;
    private Bitmap still;
    private long movieStart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    /** From a layout: the loading indicator. */
    public Gif_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1E88E5);
    }

    /** Plays the GIF drawable resId. */
    public Gif_View(Context context, int resId) {
        super(context);
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        if (movie == null || movie.duration() == 0) {
            movie = null;
            still = BitmapFactory.decodeResource(getResources(), resId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        if (movie != null) {
            w = movie.width();
            h = movie.height();
        } else if (still != null) {
            w = still.getWidth();
            h = still.getHeight();
        } else {
            w = h = (int) (40 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) movieStart = now;
            movie.setTime((int) ((now - movieStart) % movie.duration()));
            canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
            movie.draw(canvas, 0, 0);
            invalidate();
        } else if (still != null) {
            canvas.drawBitmap(still, null, new RectF(0, 0, getWidth(), getHeight()), null);
        } else {
            float inset = paint.getStrokeWidth();
            arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
            float angle = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(arc, angle, 270, false, paint);
            if (getVisibility() == VISIBLE) postInvalidateDelayed(40);
        }
    }
}
