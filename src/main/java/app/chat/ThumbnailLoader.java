package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.widget.ImageView;

/** Shows a wallpaper thumbnail, given its drawable resource id, through the image loader. */
public class ThumbnailLoader {
	final Context context;

	public ThumbnailLoader(Context context) {
		this.context = context;
	}

	public void displayThumbnail(String resId, ImageView view) {
		ImageLoader.getInstance().displayImage("drawable://" + resId, view, ImageOptions.thumbOptions);
	}
}
