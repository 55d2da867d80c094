/*
 * Shows drawable resource names as thumbnails. Each name is resolved to a drawable id in the
 * application's package, and that id, as a string, goes to ThumbnailLoader to display in the row's
 * square image view.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.ui.view.SquareImageView;

import java.util.ArrayList;

public class ThumbnailAdapter extends ArrayAdapter<String>
{
	private int layoutResId;
	ThumbHolder holder;
	private Context context;
	ThumbnailLoader thumbnailLoader;

	public ThumbnailAdapter(Context context, int layoutResourceId, ArrayList<String> data)
	{
		super(context, layoutResourceId, data);
		this.layoutResId = layoutResourceId;
		this.context = context;
		thumbnailLoader = new ThumbnailLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		holder = null;
		int resId = 0;
		if (row == null)
		{
			// The context is cast to Activity, so the adapter must be built with an Activity or
			// the first inflation throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Passing the parent with attachToRoot false applies the parent's layout params
			// without adding the row; the list adds it itself.
			row = inflater.inflate(layoutResId, parent, false);
			holder = new ThumbHolder();
			holder.thumbView = (SquareImageView) row.findViewById(R.id.thumb);
			row.setTag(holder);
		}
		else
		{
			holder = (ThumbHolder) row.getTag();
		}
		
		String thumbName = getItem(position);
		// getIdentifier returns 0 when no drawable has that name, and the loader then receives the
		// string "0".
		resId = context.getResources().getIdentifier(thumbName, "drawable", context.getApplicationContext().getPackageName());
		
		thumbnailLoader.displayThumbnail( String.valueOf(resId), holder.thumbView );

		return row;
	}

	class ThumbHolder
	{
		SquareImageView thumbView;
	}
}
