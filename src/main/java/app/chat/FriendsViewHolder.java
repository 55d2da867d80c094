/*
 * Caches the four child views of a friend row, two text views and two image views, so the adapter
 * can rebind a recycled row without calling findViewById again. The adapter fills the fields
 * directly, and the getters and setters give the same access.
 */
package app.chat;

import android.widget.ImageView;
import android.widget.TextView;

class FriendsViewHolder
{
	TextView textViewUserName;

	TextView textViewCheckinstatus;
	
	ImageView imageViewUserImage;
	
	ImageView imageViewChecked;

	public TextView getTextViewUserName()
	{
		return textViewUserName;
	}

	public void setTextViewUserName(TextView textViewUserName)
	{
		this.textViewUserName = textViewUserName;
	}

	public TextView getTextViewCheckinstatus()
	{
		return textViewCheckinstatus;
	}

	public void setTextViewCheckinstatus(TextView textViewCheckinstatus)
	{
		this.textViewCheckinstatus = textViewCheckinstatus;
	}

	public ImageView getImageViewUserImage()
	{
		return imageViewUserImage;
	}

	public void setImageViewUserImage(ImageView imageViewUserImage)
	{
		this.imageViewUserImage = imageViewUserImage;
	}

	public ImageView getImageViewChecked()
	{
		return imageViewChecked;
	}

	public void setImageViewChecked(ImageView imageViewChecked)
	{
		this.imageViewChecked = imageViewChecked;
	}
}
