package com.welvebex.welvebex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView as high as it is wide (grid thumbnails). */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
