package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvebex.welvebex.R;

import java.util.Collections;
import java.util.List;

/**
 * Sorts the caller's list in place, then shows a section header on the first row of each section.
 * Row content comes from bindItem, which is empty here, so subclasses must supply it.
 */
public class ContactAdapter extends ArrayAdapter<ListItem> {
  private int layoutId;
  private boolean hideSections = false;
  private ContactSectionIndexer sectionIndexer = null;
  private boolean showSections = true;
  
  public ContactAdapter(Context context, int layoutId, List<ListItem> items, boolean showSections){
    super(context, layoutId, items);
    this.layoutId = layoutId;
    this.showSections = showSections;
    // Sorting before the indexer is built keeps the recorded section starts in the same order as
    // the rows.
    sortAndIndex(items);
  }

  /**
   * binds the item at this position to the view
   * @see ArrayAdapter#getView(int, View, ViewGroup)
   * @param position - position in the list
   * @param view - view
   * @param parent - parent view (list)
   * @return view
   */
  @Override
  public View getView(final int position, View view, final ViewGroup parent) {
    final ListItem item = getItem(position);
    LinearLayout itemLayout;

    // New rows wrap the inflated layout in a LinearLayout. Any recycled view must be that
    // LinearLayout or the cast fails.
    if(view == null){
	  itemLayout = new LinearLayout(getContext());
      LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      vi.inflate(layoutId, itemLayout, true);
    } else {
      itemLayout = (LinearLayout) view;
    }
    
    // The section runs before the item so that bindItem can rely on the header state being set.
    bindSection(itemLayout, item, position);
    bindItem(itemLayout, item, position);
    return itemLayout;
  }
   
  /**
   * Find the view that is responsible for drawing the section portion of the row view
   * @param view - base view for the row
   * @return view - section for that row
   */
  public TextView findSectionView(View view){
    return (TextView) view.findViewById(R.id.sectionTextView);
  }

  /**
   * binds the section (if necessary) to the row
   * @param view - base view for the row
   * @param item - item that defines the back end data
   * @param position - position in list for this row
   */
  public void bindSection(View view, ListItem item, int position){
    TextView sectionTextView = findSectionView(view); 
    
    // The indexer is only consulted when sections are shown. It is set in the constructor, so it
    // is null only after setSectionIndexer(null).
    if(hideSections || !showSections){
      sectionTextView.setVisibility(View.GONE);
    } else if (sectionIndexer.hasSection(position)) {
      sectionTextView.setText(sectionIndexer.getSectionLabel(item.getTitle()));
      sectionTextView.setVisibility(View.VISIBLE);
    } else {
      sectionTextView.setVisibility(View.GONE);
    }
  }
  
  /**
   * binds the listItem to the layout
   * @param view - base view for the row
   * @param listItem - item that holds the data
   * @param position - position in the list for this item
   */
  public void bindItem(View view, ListItem listItem, int position){
	  
  }
  
  /**
   * instructs the row to hide the section view.
   * @param hideSections - true - hide section, false - show section if sections are enabled.
   */
  public void setHideSections(boolean hideSections){
    // Takes effect the next time rows are bound. Nothing is redrawn here.
    this.hideSections = hideSections;
  }
  
  /**
   * gets the section indexer 
   * @return sectionIndexer - the section indexer for the adapter
   */
  public ContactSectionIndexer getSectionIndexer(){
    return this.sectionIndexer;
  }
  
  /**
   * sets the section indexer
   * @param sectionIndexer - section indexer for the adapter
   */
  public void setSectionIndexer(ContactSectionIndexer sectionIndexer){
    this.sectionIndexer = sectionIndexer;
  }

  /**
   * Sorts the items in the list and then re-builds the section indexer.
   * @param items - set of items to be sorted
   */
  public void sortAndIndex(List<ListItem> items){
    // Sort the entries
    Collections.sort(items, new ChatItemComparator());
    
    // and now build the index
    setSectionIndexer(new ContactSectionIndexer(items));
  }
}
