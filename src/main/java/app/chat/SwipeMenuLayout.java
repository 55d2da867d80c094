package app.chat;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * One row of an IndexorSwipeListView: the adapter's content view with its SwipeMenuView hidden
 * at the right edge. Dragging the row left slides the menu in; released past half the menu's
 * width it opens, otherwise it slides closed.
 */
public class SwipeMenuLayout extends FrameLayout {
    private static final int ANIMATION_MS = 350;

    private final View contentView;
    private final SwipeMenuView menuView;
    private final Scroller openScroller;
    private final Scroller closeScroller;
    private boolean open;
    private float downX;
    private int closeFrom;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView, Interpolator closeInterpolator,
            Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        menuView.setLayout(this);
        openScroller = new Scroller(getContext(), openInterpolator);
        closeScroller = new Scroller(getContext(), closeInterpolator);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public void setPosition(int position) {
        menuView.setPosition(position);
    }

    public boolean isOpen() {
        return open;
    }

    /** Follows a touch gesture the list passes on while this row is being swiped. */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            int distance = (int) (downX - event.getX());
            if (open) distance += menuView.getWidth();
            swipe(distance);
            break;
        case MotionEvent.ACTION_UP:
            if (-contentView.getLeft() > menuView.getWidth() / 2) {
                smoothOpenMenu();
            } else {
                smoothCloseMenu();
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void swipe(int distance) {
        distance = Math.max(0, Math.min(distance, menuView.getWidth()));
        contentView.layout(-distance, contentView.getTop(), contentView.getWidth() - distance, contentView.getBottom());
        menuView.layout(contentView.getWidth() - distance, menuView.getTop(),
                contentView.getWidth() + menuView.getWidth() - distance, menuView.getBottom());
    }

    @Override
    public void computeScroll() {
        if (open && openScroller.computeScrollOffset()) {
            swipe(openScroller.getCurrX());
            postInvalidate();
        } else if (!open && closeScroller.computeScrollOffset()) {
            swipe(closeFrom - closeScroller.getCurrX());
            postInvalidate();
        }
    }

    public void smoothOpenMenu() {
        open = true;
        int from = -contentView.getLeft();
        openScroller.startScroll(from, 0, menuView.getWidth() - from, 0, ANIMATION_MS);
        postInvalidate();
    }

    public void smoothCloseMenu() {
        open = false;
        closeFrom = -contentView.getLeft();
        closeScroller.startScroll(0, 0, closeFrom, 0, ANIMATION_MS);
        postInvalidate();
    }

    /** Closes at once, without animation. */
    public void close() {
        open = false;
        openScroller.abortAnimation();
        closeScroller.abortAnimation();
        swipe(0);
    }

    /** Shows the row closed again when the list reuses it. */
    public void reset() {
        close();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        int offset = open ? menuView.getMeasuredWidth() : 0;
        contentView.layout(-offset, 0, width - offset, contentView.getMeasuredHeight());
        menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }
}
