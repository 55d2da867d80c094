/*
 * Adapts a list of rows of two kinds, chat message and section header, to a ListView. Inflation
 * and binding go to each row's own getView, and selected positions get a gray background.
 * Selection is a SparseBooleanArray of positions, and toggling, setting or clearing it calls
 * notifyDataSetChanged so visible rows redraw.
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

public class ChatRowAdapter extends ArrayAdapter<ListRow>
{
	/**
	 * getViewTypeCount returns this enum's size, 2, so each row's getViewType must return 0 or 1.
	 */
	public static enum RowType 
	{
		CHAT_MESSAGE, 
		SECTION_HEADER
	}

	private List<ListRow> items;
    
    Context context;
	
    private LayoutInflater inflater;
    
    private SparseBooleanArray selectedItems;
	
	public int displayLimit = 10;

	public ChatRowAdapter(Context context, LayoutInflater inflater, List<ListRow> items)
	{
		super(context, 0, items);
		this.items = items;
		this.inflater = inflater;
		this.context = context;
		selectedItems = new SparseBooleanArray();
	}

	@Override
    public int getViewTypeCount()
    {
    	return RowType.values().length;
    }
    
    @Override
    public int getItemViewType(int position)
    {
    	return items.get(position).getViewType();
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		
		GroupChatMessageItem rowObject = null;
		
		RowType viewType = items.get(position).getViewRowType();

		// Only chat-message rows are cast to GroupChatMessageItem; section headers get a null row
		// object.
		if( viewType == RowType.CHAT_MESSAGE )
		{
			rowObject = (GroupChatMessageItem)items.get(position);
		}
		
		items.get(position).getView(inflater, convertView, position, rowObject, items).setBackgroundColor(selectedItems.get(position) ? context.getResources().getColor(R.color.light_gray_color) : 0);
		
    	return items.get(position).getView(inflater, convertView, position, rowObject, items);
	}

	

	public List<ListRow> getItems()
	{
		return items;
	}

	public void toggleSelection(int position) 
	{
		// An absent key reads as false, so an unselected position becomes selected.
		setSelected(position, !selectedItems.get(position));    
	}
	
	public void clearSelection() 
	{
		// A fresh array replaces the old one, so arrays returned earlier by getSelectedItems keep
		// the old selection.
		selectedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}
	
	public void setSelected(int position, boolean isChecked)
	{
		
		if (isChecked) 
		{
		    // Only true is stored and false deletes the key, so size() counts exactly the selected
		    // positions.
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
}
