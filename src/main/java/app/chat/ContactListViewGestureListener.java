/*
 * Reacts to a fling on an IndexorSwipeListView by asking its swipeMenu overlay to fade in, then
 * returns the default fling result.
 */
package app.chat;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welvebex.contact.widget.IndexorSwipeListView;

public class ContactListViewGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final IndexorSwipeListView view; 
  
  public ContactListViewGestureListener(IndexorSwipeListView view)
  {
    this.view = view;
  }
  
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    view.swipeMenu.startFadeIn();
    // The base SimpleOnGestureListener returns false, so the fling is never reported as consumed.
    return super.onFling(e1, e2, velocityX, velocityY);
  }
}
