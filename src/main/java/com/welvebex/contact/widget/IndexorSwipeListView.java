package com.welvebex.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.chat.IndexOverlayAdapter;
import app.chat.SwipeListViewGestureListener;
import app.chat.SwipeMenuAdapter;
import app.chat.SwipeMenu;
import app.chat.SwipeMenuCreator;
import app.chat.SwipeMenuLayout;
import android.support.v4.view.MotionEventCompat;

/** ListView with a fast scroll overlay and items that can be swiped open to
 * show a menu. A {@link SwipeMenuCreator} creates the menu of each item and an
 * {@link OnMenuItemClickListener} receives clicks on it.
 */
public class IndexorSwipeListView extends ListView {

 /** Set to true for fast scroll mode */
 protected boolean fastScrollEnabled = false;

 /** Overlay adapter used during fast scroll */
 public IndexOverlayAdapter swipeMenu = null;

 /** Gesture detector fed with the touch events of the list */
 protected GestureDetector gestureDetector = null;
 
 /** Set to true if search mode is open */
 protected boolean inSearchMode = false;
 
 /** Set to true if swipe is enable */
 public boolean swipeEnabled = false;

    public IndexorSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexorSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 /**
  * Interface definition for a callback to be invoked when a menu item is
  * clicked.
  */
 public static interface OnMenuItemClickListener {
     /**
      * @param position
      *            The position of item in list
      * @param menu
      *            The menu of this item.
      * @param index
      *            The index of button in the menu of this item.
      */
     public boolean onMenuItemClick(int position, SwipeMenu menu, int index);
 }

 private OnMenuItemClickListener menuItemClickListener;

 /**
  * Listener used to handle swipe events
  */
 public interface OnSwipeListener {
     /**
      * Called when swipe is start
      * 
      * @param position
      *            position of the item which swipe is start
      */
     public void onSwipeStart(int position);

     /**
      * Called when swipe is end
      * 
      * @param position
      *            position of the item which swipe is end
      */
     public void onSwipeEnd(int position);
 }

 private OnSwipeListener swipeListener;

 private SwipeMenuCreator menuCreator;
 private static final int STATE_IDLE = 0;
 private static final int STATE_SWIPE = 1;
 private static final int STATE_CANCELL = 2;

 private int swipeState;
 private int touchPosition;

 private SwipeMenuLayout swipeLayout;

 private int verticalThreshold = 5;

 private int horizontalThreshold = 3;

 private float downX, downY;

 private Interpolator openInterpolator;

 private Interpolator closeInterpolator;
 
 public static SwipeMenuLayout getSwipeItem(IndexorSwipeListView list) {
     return list.swipeLayout;
 }
 public static SwipeMenuCreator getMenuCreator(IndexorSwipeListView list) {
     return list.menuCreator;
 }


 public static OnMenuItemClickListener getMenuItemClickListener(IndexorSwipeListView list) {
     return list.menuItemClickListener;
 }


 
 
 /**
  * Get the current Swipe Overlay used for fasT Scroll
  */
 public IndexOverlayAdapter getSwipeMenu() {
	 return swipeMenu;
 }
 
 /**
  * Is list view in fast scroll mode?
  */
 @Override
 public boolean isFastScrollEnabled() {
  return fastScrollEnabled;
 }
 
 public void createMenu()
 {
	 try
	 {
	 swipeMenu = new IndexOverlayAdapter(getContext(),this);
	 swipeMenu.setSwipeEnabled(swipeEnabled);
	 swipeMenu.setShowOverlay(true);

	 if(swipeEnabled)
		 swipeMenu.startFadeOut();
	 else
		 swipeMenu.startFadeIn();
  }
  catch(Exception e)
  {
   
  }

 }
 /**
  * Turns on or off fast scroll
  */
 @Override
 public void setFastScrollEnabled(boolean value) {
  try
  {
  fastScrollEnabled = value;
  if (fastScrollEnabled) {
   // We are enabling fast scroll; carete the swipe menu
   if (swipeMenu == null) {
	   createMenu();
   } // if
  } // if
  else {
   // We no longer do fast scroll
   if (swipeMenu != null) {
    swipeMenu.startFadeOut();
    swipeMenu = null;
   } // if
  } // else
 } 
 catch(Exception e)
 {
  
 }
}

 /**
  * Draw override to draw the list view then draw the overlay on top of the
  * listview if necessary
  */
 
 @Override
 public void draw(Canvas canvas) {
  super.draw(canvas);
  try
  {
	  if (!inSearchMode && swipeMenu != null) {
		  swipeMenu.draw(canvas);
	  } // if   
  } 
  catch(Exception e)
  {

  }
 } // draw


 /**
  * @param interpolator
  *            the interpolator to set
  */
 public void setCloseInterpolator(Interpolator interpolator) {
     closeInterpolator = interpolator;
 }


 /**
  * Sets the interpolator when open a item
  */
 public void setOpenInterpolator(Interpolator interpolator) {
     openInterpolator = interpolator;
 }


 /**
  * @return the openInterpolator
  */
 public Interpolator getOpenInterpolator() {
     return openInterpolator;
 }


 /**
  * @return the closeInterpolator
  */
 public Interpolator getCloseInterpolator() {
     return closeInterpolator;
 }

 @Override
 public boolean onTouchEvent(MotionEvent ev) 
 {
	 try
	 {
	 if(swipeMenu != null)
	 {
		 // We are a swipe menu, check the swipe menu handlers first
		 if(swipeMenu.onTouchEvent(ev))
		 {
			 return true;
		 }
	 }   
	 if(gestureDetector == null)
	 	gestureDetector = new GestureDetector(getContext(),new SwipeListViewGestureListener(this));
	 
	 gestureDetector.onTouchEvent(ev);
	 if (ev.getAction() != MotionEvent.ACTION_DOWN && swipeLayout == null)
	 {
	     return super.onTouchEvent(ev);
	 }
	 MotionEventCompat.getActionMasked(ev);
	 switch (ev.getAction()) {
	 case MotionEvent.ACTION_DOWN:
	     int oldPos = touchPosition;
	     downX = ev.getX();
	     downY = ev.getY();
	     swipeState = STATE_IDLE;
	     touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

	     if (touchPosition == oldPos && swipeLayout != null
	             && swipeLayout.isOpen()) {
	         swipeState = STATE_SWIPE;
	         swipeLayout.handleTouch(ev);
	         return true;
	     }

	     View view = getChildAt(touchPosition - getFirstVisiblePosition());

	    
	     if(swipeLayout != null && swipeLayout.isOpen()) 
	     {
	    	 	swipeLayout.close();
	    	 	swipeLayout = null;
	    	 	MotionEvent cancel = MotionEvent.obtain(ev);
	            cancel.setAction(MotionEvent.ACTION_CANCEL); 
	            onTouchEvent(cancel);
	            cancel.recycle();
	            return true;
	     }
	     else if (view instanceof SwipeMenuLayout) 
	     {
	         swipeLayout = (SwipeMenuLayout) view;
	     }

	     if (swipeLayout != null) {
	         swipeLayout.handleTouch(ev);
	     }
	     break;
	 case MotionEvent.ACTION_MOVE:
	     float moveX = Math.abs(ev.getX() - downX);
	     float moveY = Math.abs(ev.getY() - downY);
	     if (swipeState == STATE_SWIPE) {
	         if (swipeLayout != null)
	             swipeLayout.handleTouch(ev);
	         getSelector().setState(new int[] { 0 });
	         ev.setAction(MotionEvent.ACTION_CANCEL);
	         super.onTouchEvent(ev);
	         return true;
	     }
	     if (swipeState == STATE_IDLE) {
	         if (Math.abs(moveY) > verticalThreshold) {
	             swipeState = STATE_CANCELL;
	         } else if (moveX > horizontalThreshold) {
	             swipeState = STATE_SWIPE;

	             if (swipeListener != null)
	                 swipeListener.onSwipeStart(touchPosition);
	         }
	     }
	     break;
	 case MotionEvent.ACTION_UP:
	     if (swipeState == STATE_SWIPE) {
	         if (swipeLayout != null) {
	             swipeLayout.handleTouch(ev);
	             if (!swipeLayout.isOpen()) {
	                 touchPosition = -1;
	                 swipeLayout = null;
	             }
	         }
	         if (swipeListener != null)
	             swipeListener.onSwipeEnd(touchPosition);
	         super.onTouchEvent(ev);
	         return true;
	     }
	     break;
	 }
}
	 catch(Exception e)
	 {
		 
	 }

		 return super.onTouchEvent(ev);
 }
 
 @Override
 public boolean onInterceptTouchEvent(MotionEvent ev) 
{
	return super.onInterceptTouchEvent(ev);
 }
 @Override
 public void setAdapter(ListAdapter adapter) {
     super.setAdapter(new SwipeMenuAdapter(this, getContext(), adapter, adapter));
 }
 @Override
 protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
 {
	 super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
	 try
	 {
		 if(swipeMenu != null)
		 {
			 swipeMenu.setBounds(newWidth, newHeight, oldWidth, oldHeight);
		 }
	 }
	 catch(Exception e)
	 {
		 
	 }
 }
 
 /**
  * Sets whether we are in search mode, in which the overlay is not drawn
  */
 public void setInSearchMode(boolean inMode)
 {
	 inSearchMode = inMode;
 }

 public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }
    /**
     * Sets the {@link SwipeMenuCreator}.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    /**
     * Sets the {@link OnMenuItemClickListener}.
     */
    public void setOnMenuItemClickListener(
            OnMenuItemClickListener onMenuItemClickListener) {
        this.menuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Set the {@link OnSwipeListener}
     */
    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.swipeListener = onSwipeListener;
    }

}
