/*
 * Lists Tally items, each with a label and a check sign, recycling rows through StatusViewHolder.
 * As rows are bound, it records which position holds the checked item. The item's count is used
 * directly as the check sign's View visibility.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.R;

import java.util.ArrayList;

public class StatusListAdapter extends ArrayAdapter<Tally>
{
	
	private LayoutInflater inflater;
	ArrayList<Tally> statuses;
	StatusViewHolder holder;
	Context context;
	/**
	 * Starts at 0 and changes only when a bound row has count 0, so it is the last checked
	 * position drawn.
	 */
	int checkedPosition = 0;
	int layoutResId;
	
	public StatusListAdapter( Context context, ArrayList<Tally> statuses, int layoutResId )
	{
		super( context, 0, statuses );
		inflater = LayoutInflater.from( context );
		this.layoutResId = layoutResId;
		this.context = context;
		this.statuses = statuses;
	}
	
	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		holder = null;
		if( convertView == null )
		{
			holder = new StatusViewHolder();
			convertView = inflater.inflate( layoutResId, null );
		    holder.statusMessage = (TextView) convertView.findViewById( R.id.textView_listviewstatus );
		    holder.checkSign = (ImageView) convertView.findViewById( R.id.imageView_check );
		    convertView.setTag( holder );
		}
		else
		{
			holder = (StatusViewHolder) convertView.getTag();
		}
		 
		Tally item = getItem(position);
		
		holder.getStatusMessage().setText(item.getLabel());
		// The count is passed straight to setVisibility: 0 is VISIBLE, 4 INVISIBLE and 8 GONE, so
		// a count of 0 shows the check.
		holder.getCheckSign().setVisibility(item.getCount());
		if( item.getCount() == 0 )
		{
			checkedPosition = position;
		}
		
		return convertView;
	}
	
	public int getCheckedPosition()
	{
		return checkedPosition;
	}

}
