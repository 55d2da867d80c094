/*
 * Shows Notice items as friend rows: an avatar loaded from the item's tag, the name, a gray status
 * label, and a check mark shown when the item is enabled. Rows use the view holder pattern. A new
 * row is inflated and its child views are cached in a FriendsViewHolder stored as the view's tag.
 * Recycled rows reuse that holder.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class FriendsGroupAdapter extends ArrayAdapter<Notice>
{
	JSONArray jsonArray = null;
	FriendsViewHolder holder;
	private LayoutInflater inflater;
	ArrayList<Notice> friends;
	public ImageLoader imageLoader;
	Context context;
	
	public FriendsGroupAdapter( Context context, ArrayList<Notice> friends )
	{
		super( context, 0, friends );
		inflater = LayoutInflater.from( context );
		this.context = context;
		this.friends = friends;
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		// holder is a field, but it is reset and reassigned on every call, so it always refers to
		// the row being bound.
		holder = null;
		
		Notice item = getItem(position);
		
		if( convertView == null )
		{
			holder = new FriendsViewHolder();
			// With a null parent, the layout params on the row's XML root are not applied.
			convertView = inflater.inflate( R.layout.group_friends_row, null );
		    holder.textViewUserName = (TextView) convertView.findViewById( R.id.textView_friendsname );
		    holder.textViewCheckinstatus = (TextView) convertView.findViewById( R.id.textView_checkinstatus );
		    holder.imageViewUserImage = (ImageView) convertView.findViewById( R.id.imageView_frieds );
		    holder.imageViewChecked = (ImageView) convertView.findViewById( R.id.imageView_checked );
		    convertView.setTag( holder );
		}
		else
		{
			holder = (FriendsViewHolder) convertView.getTag();
		}
		
		holder.getTextViewCheckinstatus().setTextColor(Color.GRAY);
		imageLoader.displayImage(item.getTag(), holder.imageViewUserImage, ImageOptions.userOptions);
		
		// Both branches set a colour, so a recycled row never keeps the previous item's name
		// colour.
		if(item.getHidden())
		{
			holder.getTextViewUserName().setTextColor(context.getResources().getColor(R.color.app_text_color));
		}
		else
		{
			holder.getTextViewUserName().setTextColor(Color.GRAY);
		}
		
		holder.getTextViewUserName().setText(item.getName());
		holder.getTextViewCheckinstatus().setText(item.getLabel());
		// Visibility is set in both cases for the same reason: recycled rows must not show a stale
		// check mark.
		if(item.getEnabled())
		{
			holder.imageViewChecked.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.imageViewChecked.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
