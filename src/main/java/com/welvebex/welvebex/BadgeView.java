package com.welvebex.welvebex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Small count badge. Made with a target view (a tab of a TabWidget), it wraps the target in a
 * FrameLayout and floats over one of its corners; in a layout it is a plain badge-styled text.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style();
    }

    public BadgeView(Context context, View target, int tabIndex) {
        super(context);
        style();
        if (target instanceof TabWidget) {
            target = ((TabWidget) target).getChildTabViewAt(tabIndex);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        FrameLayout container = new FrameLayout(context);
        parent.removeView(target);
        parent.addView(container, index, target.getLayoutParams());
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setVisibility(View.GONE);
    }

    private void style() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xE5, 0x39, 0x35));
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
    }

    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
        case POSITION_TOP_LEFT: gravity = Gravity.TOP | Gravity.LEFT; break;
        case POSITION_BOTTOM_LEFT: gravity = Gravity.BOTTOM | Gravity.LEFT; break;
        case POSITION_BOTTOM_RIGHT: gravity = Gravity.BOTTOM | Gravity.RIGHT; break;
        case POSITION_CENTER: gravity = Gravity.CENTER; break;
        default: gravity = Gravity.TOP | Gravity.RIGHT; break;
        }
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
            requestLayout();
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
