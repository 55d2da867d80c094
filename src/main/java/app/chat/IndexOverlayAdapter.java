package app.chat;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

import com.welvebex.contact.widget.IndexorSwipeListView;

/**
 * Wraps a list adapter to add swipe menus and also draws a fast-scroll index strip. Each
 * constructor sets up only its own half.
 */
public class IndexOverlayAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {
	private ListAdapter wrappedAdapter;
	private Context context;
  private float lastTouchX = -1;
  private float lastTouchY = -1;  
  private float overlayWidth;
  private float padding;
  private float smallPadding;
  private Paint backgroundPaint = new Paint();
  private Paint textPaint = new Paint();
  private RectF overlayBounds;
  private float density;
  private float scaledDensity;
  private int viewWidth;
  private int viewHeight;
  private boolean showOverlay = false;
  private int backgroundColor = 0x00000000;
  private int textColor = 0xffffffff;
  private IndexorSwipeListView.OnMenuItemClickListener listener;
  
  // 0 - hidden, 1 - fading in, 2 - shown, 3 - fading out
  int state = 0;
  private int selectedSection = -1;
  private boolean touching = false;
  /**
   * Ranges from 0 to 1. OverlayAnimationHandler writes it during fades.
   */
  float fadeAlpha;

  ListView listView = null;
  private SectionIndexer indexer = null;
  private String[] sections = null;
  
  /**
   * The handler only ever uses message what=0.
   */
  private Handler handler = new OverlayAnimationHandler(this);  
  boolean swipeEnabled = false;
  
  public IndexOverlayAdapter(Context context, ListAdapter wrappedAdapter){
	  this.wrappedAdapter = wrappedAdapter;
	  this.context = context;
  }
  
  /**
   * Sizes are given in dp and scaled to pixels. At density 2, the 20f width becomes 40px.
   */
  public IndexOverlayAdapter(Context context, ListView listView) {
    density = context.getResources().getDisplayMetrics().density;
    scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    this.listView = listView;

    // This will get us the indexer
    setAdapterForSections(this.listView.getAdapter());
    
    // Set up our initial sizes
    overlayWidth = 20f * density;
    padding = 10f * density;
    smallPadding = 5f * density;
    
    // Set up the background paint
    backgroundPaint.setAntiAlias(true);
    
    // Setup the foreground text paint and size
    textPaint.setAntiAlias(true);
    // Text size is 12sp, scaled with scaledDensity so it follows the user's font-size setting.
    textPaint.setTextSize(12f * scaledDensity);
  }
  
  /**
   * draw background
   * @param canvas
   */
  public void drawBackground(Canvas canvas) {
    backgroundPaint.setColor(backgroundColor);
    // overlayBounds stays null until setBounds has run.
    canvas.drawRoundRect(overlayBounds, 5f * density, 5f * density, backgroundPaint); 
  }
  
  /**
   * draw section letters
   * @param canvas
   */
  public void drawSectionLetters(Canvas canvas) {
    textPaint.setColor(textColor);  
    textPaint.setAlpha((int)(fadeAlpha * 255));
    // Example: height 300, padding 10 and 28 sections give 280/28 = 10px per slot.
    float sectionHeight = ((overlayBounds.height() - (padding * 2) ) / sections.length);
    // Offset that vertically centres one line of text inside its slot.
    float textCenter = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2;
    
    for (int i = 0; i < sections.length; i++) {
        float textX = (overlayWidth - textPaint.measureText(sections[i])) / 2;
        canvas.drawText(sections[i], overlayBounds.left + textX,  overlayBounds.top + padding + (i * sectionHeight) + textCenter - textPaint.ascent(), textPaint);
    }
  }
  
  /**
   * Draw the large overlay letter for the section
   * @param canvas
   */
  public void drawOverlayLetter(Canvas canvas) {
    // -1 means no section is being touched.
    if (selectedSection < 0) {
      // Don't draw
      return;
    }

    // Set up shadow paint
    Paint shadowPaint = new Paint();
    shadowPaint.setColor(0xFF000000);
    shadowPaint.setAlpha(96);
    shadowPaint.setAntiAlias(true);
    shadowPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
    
    // Set up overlay letter paint
    Paint c = new Paint();
    c.setColor(0xffffffff);
    c.setAntiAlias(true);
    c.setTextSize(50f * scaledDensity);
    
    // Figure out the box
    float textWidth = c.measureText(sections[selectedSection]);
    float textHeight = c.descent() - c.ascent();
    // The box is a square sized from the text height.
    float boxWidth = textHeight + (smallPadding * 2);
    
    // Figure out the position
    RectF textBounds = new RectF((viewWidth - boxWidth) / 2, (viewHeight - boxWidth) / 2, 
    		(viewWidth - boxWidth) / 2 + boxWidth, (viewHeight - boxWidth) / 2 + boxWidth);
    
    // Draw the text shadow
    canvas.drawRoundRect(textBounds, 5f * density, 5f * density, shadowPaint);
    
    // Draw the overlay letter
    canvas.drawText(sections[selectedSection], textBounds.left +(boxWidth - textWidth) / 2 - 1,
        textBounds.top + smallPadding - c.ascent() + 1, c);
  }
  
  //
  // Draw the list view index overlay
  //
  public void draw(Canvas canvas) {
    // While hidden, nothing is drawn at all.
    if (state == 0) {
      return;
    }

    // Draw the background
    if (showOverlay) drawBackground(canvas);
    
    // Draw each character
    if (sections != null && sections.length > 0) {
      // The large letter is drawn before the strip.
      drawOverlayLetter(canvas);
      drawSectionLetters(canvas);
    }
  }
  
  /**
   * List view touch event handler
   * @param ev Motion Event
   * @return boolean
   */
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_UP:
        if (touching) {
          touching = false;
          selectedSection = -1;
        }
        // Lifting clears the selection. With swipe enabled, a fully shown overlay starts its
        // fade-out countdown.
        if (swipeEnabled && state == 2) setState(3);
        break;

      case MotionEvent.ACTION_DOWN:
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();
        // Only a press inside the strip is consumed, and only while the overlay is visible.
        if (state != 0 && isInside(ev.getX(), ev.getY())) {
          setState(2);
          touching = true;
          selectedSection = sectionForY(ev.getY());

          listView.setSelection(indexer.getPositionForSection(selectedSection));
          return true;
        }
        break;
        
      case MotionEvent.ACTION_MOVE:
        if (touching) {
          if (isInside(ev.getX(), ev.getY())) {
            selectedSection = sectionForY(ev.getY());

            listView.setSelection(indexer.getPositionForSection(selectedSection));
          }
          
          // Moves stay consumed while a touch that began in the strip is held, even outside it.
          return true;
        }
    }

    return false;
  }

  /**
   * Set the bounds for the overlay based on the change in size
   * That is, we don't know the bounds until we're told what they are
   * based on the view size.
   * @param w Width
   * @param h Height
   * @param oldWidth Old Width
   * @param oldHeight Old Height
   */
  public void setBounds(int w, int h, int oldWidth, int oldHeight) {
    // Figure out the outer bounds for the layout
    this.viewWidth = w;
    this.viewHeight = h;
    // The strip sits on the right edge, overlayWidth wide, inset by padding on every side.
    overlayBounds = new RectF(w - padding - overlayWidth, padding, w - padding, h - padding);
  }
  
  public void startFadeIn(){
    // From hidden, fades in. While fading out, restarts the 3000ms countdown with alpha back at 1.
    // Otherwise does nothing.
    if(state == 0) {
      setState(1);
    } else if (state == 3){
      setState(3);
    }
  }
  
  
  public void startFadeOut(){
    if (state == 2){
      setState(3);
    }
  }
  
  /**
   * Other adapters leave indexer and sections unchanged. The cast needs getSections to return a
   * String[].
   */
  public void setAdapterForSections(Adapter adapter) {
    if (adapter instanceof SectionIndexer) {
      indexer = (SectionIndexer) adapter;
      sections = (String[]) indexer.getSections();
    } else if (adapter instanceof ContactAdapter){
      indexer = ((ContactAdapter)adapter).getSectionIndexer();
      sections = (String[]) indexer.getSections();
    } 
  }
  
  // 
  // The overlay state machine
  //
  void setState(int state) {
    // Values outside 0 to 3 are ignored.
    if (state < 0 || state > 3) return;

    this.state = state;
    switch (this.state) {
      case 0:
        // Stop any animations on the float
        handler.removeMessages(0);
        break;
        
      case 1:
        // Start the fade in
        fadeAlpha = 0f;
        // The first fade-in frame runs immediately.
        scheduleFrame(0);
        break;
        
      // With no message queued, the overlay stays shown until a touch or fade call changes the
      // state.
      case 2:
        // Make sure we stop this!
        handler.removeMessages(0);
        
        break;
        
      case 3:
        // Start the fade out after the idle timeout
        fadeAlpha = 1f;
        // Waits 3000ms at full alpha before fading starts.
        scheduleFrame(3000);
        break;
    }
  }
  
  //
  // Determine if a point is inside the scroll bar
  //
  private boolean isInside(float x, float y) {
    // x is checked only against the left edge.
    return (x >= overlayBounds.left && y >= overlayBounds.top && y <= (overlayBounds.top + overlayBounds.height()));
  }
  
  //
  // Determine what section we're touching based on a y position
  //
  private int sectionForY(float y) {
    if (sections == null || sections.length == 0) return 0;

    // Account for the inner padding
    if (y < overlayBounds.top + padding) return 0;
    // Touches in the top padding map to section 0 and touches in the bottom padding to the last
    // section. Example: top 10, height 300, padding 10, 28 sections and y=65 give (65-20)/10 = 4.
    if (y >= overlayBounds.top + overlayBounds.height() - padding) return sections.length - 1;
    y -= (overlayBounds.top + padding);
    return (int) (y / ((overlayBounds.height() - (padding * 2)) / sections.length));
  }
  
  //Used to reschedule the next frame in the animation
  void scheduleFrame(long delayMillis) {
    handler.removeMessages(0);
    // Removing first keeps at most one frame pending. The time is absolute uptime.
    handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis()+delayMillis);
  }
  
  public float getTouchX(){
    return this.lastTouchX;
  }

  public void setSwipeEnabled(boolean swipeEnabled) {
	this.swipeEnabled = swipeEnabled;
	  
  }
  
  public void setShowOverlay(boolean showOverlay){
	  this.showOverlay = showOverlay;
  }
  
  public void setTextColor(int textColor){
	  this.textColor = textColor;
  }
  
@Override
public int getCount() {
	return wrappedAdapter.getCount();
}

@Override
public Object getItem(int position) {
	return wrappedAdapter.getItem(position);
}

@Override
public long getItemId(int position) {
	return wrappedAdapter.getItemId(position);
}

/**
 * The parent must be an IndexorSwipeListView. The menu is built once per new row, using that row's
 * view type. Recycled rows are reset and their inner content view is rebound.
 */
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	SwipeMenuLayout itemView;
    if (convertView == null) {
        View contentView = wrappedAdapter.getView(position, convertView, parent);
        SwipeMenu menu = new SwipeMenu(context);
        menu.setViewType(wrappedAdapter.getItemViewType(position));
        buildSwipeMenu(menu);
        SwipeMenuView menuView = new SwipeMenuView(menu,
                (IndexorSwipeListView) parent);
        menuView.setOnSwipeItemClickListener(this);
        IndexorSwipeListView listView = (IndexorSwipeListView) parent;
        itemView = new SwipeMenuLayout(contentView, menuView,
                listView.getCloseInterpolator(),
                listView.getOpenInterpolator());
        itemView.setPosition(position);
    } else {
        itemView = (SwipeMenuLayout) convertView;
        itemView.reset();
        itemView.setPosition(position);
        wrappedAdapter.getView(position, itemView.getContentView(), parent);
    }
    return itemView;
}

public void buildSwipeMenu(SwipeMenu menu){
    SwipeMenuItem openItem = new SwipeMenuItem(
            context);

    // create "delete" item
    SwipeMenuItem deleteItem = new SwipeMenuItem(
            context);
    // set item title
    deleteItem.setTitle("Item 1");
    // set item icon
    deleteItem.setIcon(new ColorDrawable(Color.RED));
    // set item width
    deleteItem.setWidth(300);
    // add to menu
    menu.addMenuItem(deleteItem);
}

@Override
public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
	// Clicks are dropped while no listener is set.
	if (listener != null) {
        listener.onMenuItemClick(view.getPosition(), menu, index);
    }
}

/**
 * Observers go to the wrapped adapter, so its change notifications reach the list directly.
 */
@Override
public void registerDataSetObserver(DataSetObserver observer) {
	wrappedAdapter.registerDataSetObserver(observer);
}

@Override
public void unregisterDataSetObserver(DataSetObserver observer) {
	wrappedAdapter.unregisterDataSetObserver(observer);
}

@Override
public boolean areAllItemsEnabled() {
	return wrappedAdapter.areAllItemsEnabled();
}

@Override
public boolean isEnabled(int position) {
	return wrappedAdapter.isEnabled(position);
}

@Override
public boolean hasStableIds() {
	return wrappedAdapter.hasStableIds();
}

@Override
public int getItemViewType(int position) {
	return wrappedAdapter.getItemViewType(position);
}

@Override
public int getViewTypeCount() {
	return wrappedAdapter.getViewTypeCount();
}

@Override
public boolean isEmpty() {
	return wrappedAdapter.isEmpty();
}

@Override
public ListAdapter getWrappedAdapter() {
	return wrappedAdapter;
}
}
