/*
 * Fills each row's swipe menu through the list view's menu creator and sends menu item clicks to
 * the list view's click listener. After a menu is built, the list view's swipeMenu overlay takes
 * its section letters from menuAdapter.
 */
package app.chat;

import android.content.Context;
import android.widget.ListAdapter;

import com.welvebex.contact.widget.IndexorSwipeListView;

public class SwipeMenuAdapter extends IndexOverlayAdapter{

	final IndexorSwipeListView swipeListView;
	private final ListAdapter menuAdapter;
	
	public SwipeMenuAdapter(IndexorSwipeListView swipeListView, Context context,
			ListAdapter wrappedAdapter, ListAdapter menuAdapter) {
		super(context, wrappedAdapter);
		this.swipeListView = swipeListView;
		this.menuAdapter = menuAdapter;
	}

	@Override
	public void buildSwipeMenu(SwipeMenu menu) {
		try
        {
            if (IndexorSwipeListView.getMenuCreator(swipeListView) != null) 
            {
            	IndexorSwipeListView.getMenuCreator(swipeListView).create(menu);
            	// The parent's getView calls buildSwipeMenu only for new row views, so the indexer
            	// is re-read each time a row is created.
            	swipeListView.swipeMenu.setAdapterForSections(menuAdapter);
            }
        }
        catch (Exception e)
        {
        }
	}
	
	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		boolean hasClickListener = false;
	    try
        {
	      // A listener returning true leaves the menu open; otherwise the swiped row's menu closes
	      // smoothly.
	      if (IndexorSwipeListView.getMenuItemClickListener(swipeListView) != null) hasClickListener = IndexorSwipeListView.getMenuItemClickListener(swipeListView).onMenuItemClick(view.getPosition(), menu, index);
          if (IndexorSwipeListView.getSwipeItem(swipeListView) != null && !hasClickListener) IndexorSwipeListView.getSwipeItem(swipeListView).smoothCloseMenu();
        }
        catch (Exception e)
        {
        }
	}

}
