package com.welvebex.welvebex;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Drawer that shows or hides its content view. The optional handle view (attribute handle)
 * toggles it; the content is the view named by attribute content, else the last child.
 * It starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

    public interface OnOpenListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClosed();
    }

    private final int handleId;
    private final int contentId;
    private View content;
    private boolean opened;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = contentId != 0 ? findViewById(contentId) : getChildAt(getChildCount() - 1);
        if (content != null) content.setVisibility(View.GONE);
        View handle = handleId != 0 ? findViewById(handleId) : null;
        if (handle != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        if (opened) return;
        opened = true;
        if (content != null) content.setVisibility(View.VISIBLE);
        if (openListener != null) openListener.onOpened();
    }

    public void close() {
        if (!opened) return;
        opened = false;
        if (content != null) content.setVisibility(View.GONE);
        if (closeListener != null) closeListener.onClosed();
    }

    public void toggle() {
        if (opened) close(); else open();
    }

    public void setOnDrawerOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }
}
