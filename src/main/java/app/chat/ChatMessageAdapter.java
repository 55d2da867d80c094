/*
 * Adapts a list of chat entries to a ListView. Each entry inflates and binds its own row, while
 * the adapter tracks which positions the user has selected. getView casts the entry to a concrete
 * row class picked from its row type and passes that object back into the entry's own getView.
 * Selection is a SparseBooleanArray keyed by position, and every change calls notifyDataSetChanged
 * so rows redraw with or without the gray highlight.
 */
package app.chat;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvebex.welvebex.R;

import java.util.List;

public class ChatMessageAdapter extends ArrayAdapter<ListEntry>
{
	private List<ListEntry> items;
    private SparseBooleanArray selectedItems;
    public int displayLimit = 10;
    Context context;
    private LayoutInflater inflater;

    /**
     * getViewTypeCount returns the number of constants here (13), so each entry's getViewType must
     * return a value from 0 to 12.
     */
    public static enum ViewType
    {
        SENDER_TEXT,
        RECEIVER_TEXT,
        SENDER_IMAGE,
        RECEIVER_IMAGE,
        SENDER_VIDEO,
        RECEIVER_VIDEO,
        SENDER_VOICE,
        RECEIVER_VOICE,
        DATE_HOLDER,
        SENDER_SOUND,
        RECEIVER_SOUND,
        SENDER_STICKIMAGE,
        RECEIVER_STICKIMAGE
    };
    
    public ChatMessageAdapter( Context context, LayoutInflater inflater, List<ListEntry> items )
    {
        // Resource id 0 is passed because getView is overridden and never uses ArrayAdapter's own
        // inflation. The same list object is kept in items, so the superclass and this adapter
        // share one list.
        super( context, 0, items );
        this.items = items;
        this.inflater = inflater;
        this.context = context;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getViewTypeCount()
    {
    	return ViewType.values().length;
    }
    
    @Override
    public int getItemViewType(int position)
    {
    	return items.get(position).getViewType();
    }

	public List<ListEntry> getItems()
	{
		return items;
	}
	
	@Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
		Object rowObject = null;
		// The casts below are checked at runtime, so an entry whose row type does not match its
		// class throws ClassCastException. Text rows and DATE_HOLDER have no branch, and for them
		// rowObject stays null.
		ViewType viewType = items.get(position).getViewRowType();
		
		if( viewType == ViewType.RECEIVER_VOICE )
		{
			rowObject = (VoiceMessageItem)items.get(position);
		}
		else if( viewType == ViewType.SENDER_VOICE )
		{
			rowObject = (VoiceSenderItem)items.get(position);
		}
		else if( viewType == ViewType.SENDER_IMAGE )
		{
			rowObject = (SenderImageItem)items.get(position);
		}
		else if( viewType == ViewType.SENDER_VIDEO ) 
		{
			rowObject = (SentVideoItem)items.get(position);
		}
		else if( viewType == ViewType.RECEIVER_IMAGE )
		{
			rowObject = (ImageReceiverRow)items.get(position);
		}
		else if( viewType == ViewType.SENDER_SOUND )
		{
			rowObject = (SoundRow)items.get(position);
		}
		else if( viewType == ViewType.SENDER_STICKIMAGE )
		{
			rowObject = (StickerRow)items.get(position);
		}
		else if( viewType == ViewType.RECEIVER_STICKIMAGE )
		{
			rowObject = (StickerImageRow)items.get(position);
		}
		else if( viewType == ViewType.RECEIVER_VIDEO )
		{
			rowObject = (VideoRow)items.get(position);
		}
		
		// Selected rows get the light gray background; unselected rows get 0, which is
		// transparent.
		// One bind: the view that is returned is the one that gets the colour.
		View row = items.get(position).getView(inflater, convertView, position, rowObject, items);
		row.setBackgroundColor(selectedItems.get(position) ? context.getResources().getColor(R.color.light_gray_color) : 0);
		
    	return row;
    }
	
	public void toggleSelection(int position) 
	{
		// SparseBooleanArray.get returns false for an absent key, so a position never selected
		// toggles to selected.
		setSelected(position, !selectedItems.get(position));    
	}
	
	public void clearSelection() 
	{
		// A new array replaces the old one, so a reference obtained earlier from getSelectedItems
		// keeps the old selection.
		selectedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}
	
	public void setSelected(int position, boolean isChecked)
	{
		
		if (isChecked) 
		{
		    // Only true values are stored and deselection deletes the key, so size() in
		    // getSelectedCount equals the number of selected rows.
		    selectedItems.put(position, isChecked);
		} 
		else 
		{
		    selectedItems.delete(position);
		}
		
		notifyDataSetChanged();
	}


    public int getSelectedCount() 
    {
    	return selectedItems.size();    
    }

    public SparseBooleanArray getSelectedItems() 
    {
        return selectedItems; 
    }

	public List<ListEntry> getAllItems()
	{
		return items;
	}

	public void removeItem(Object object)
	{
		// Changes the backing list without notifying the adapter. Selection keys are positions and
		// are not shifted.
		items.remove(object);
	}
	
    
}
