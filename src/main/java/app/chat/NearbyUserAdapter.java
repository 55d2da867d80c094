/*
 * Shows Venue items with a layout and image options chosen by the caller: an image loaded from the
 * venue's category, plus its name, city and distance label. Rows are recycled through a
 * NearbyViewHolder kept in the view's tag. The image view's own tag remembers the last image
 * source it was given, so rebinding the same source skips reloading.
 */
package app.chat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.ui.view.SquareImageView;

import java.util.ArrayList;

import org.json.JSONArray;

public class NearbyUserAdapter extends ArrayAdapter<Venue>
{
	JSONArray jsonArray = null;
	NearbyViewHolder holder;
	private LayoutInflater inflater;
	ArrayList<Venue> users;
	public ImageLoader imageLoader;
	Context context;
	DisplayImageOptions imageOptions;
	int layoutResId;
	
	public NearbyUserAdapter( Context context, ArrayList<Venue> users, int layoutResId,
            DisplayImageOptions imageOptions )
    {
		super( context, 0, users );
		inflater = LayoutInflater.from( context );
		this.context = context;
		this.layoutResId = layoutResId;
		this.users = users;
		imageLoader = ImageLoader.getInstance();
		this.imageOptions = imageOptions;
    }
	

	
	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		holder = null;
	    if( convertView == null )
        {
	    	holder = new NearbyViewHolder();
            // The layout passed in must contain these four ids. If one is missing, findViewById
            // returns null and binding throws NullPointerException.
            convertView = inflater.inflate( layoutResId, null );
            holder.textViewUserName = (TextView) convertView.findViewById( R.id.textView_listusername );
            holder.textViewDistance = (TextView) convertView.findViewById( R.id.textView_distance );
            holder.textViewCheckinstatus = (TextView) convertView.findViewById( R.id.textView_checkinStatus );
            holder.imageViewUserImage = (SquareImageView) convertView.findViewById( R.id.avatar_imageview );
            convertView.setTag( holder );
        }
        else
        {
        	holder = (NearbyViewHolder) convertView.getTag();
        }
	    
		Venue item = getItem(position);
		
		// Example: a recycled row tagged with source A and rebound to an item whose category is A
		// skips displayImage. With category B, it loads B and stores B as the new tag.
		String imageString = (String) holder.imageViewUserImage.getTag();
		
		if(( imageString == null ) || !imageString.equals(item.getCategory()))
		{
			imageLoader.displayImage(item.getCategory(), holder.imageViewUserImage, imageOptions);
			holder.imageViewUserImage.setTag(item.getCategory());
		}
		
		holder.getTextViewUserName().setText(item.getName());
		holder.getTextViewCheckinstatus().setText(item.getCity());
		holder.getTextViewDistance().setText(item.getDistanceLabel());
		
		return convertView;
	}

}
