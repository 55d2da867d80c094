/*
 * Caches the child views of a nearby row: name, status, distance and a square image, plus one more
 * text field. NearbyUserAdapter writes the fields directly when it inflates a row and reads them
 * through the getters when binding.
 */
package app.chat;

import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.ui.view.SquareImageView;

class NearbyViewHolder
{
	TextView textViewUserName;

	TextView textViewCheckinstatus;
	
	SquareImageView imageViewUserImage;
	
	TextView textViewDistance;
	
	TextView textViewConcateString;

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



	public TextView getTextViewDistance()
	{
		return textViewDistance;
	}

	public void setTextViewDistance(TextView textViewDistance)
	{
		this.textViewDistance = textViewDistance;
	}

	public TextView getTextViewConcateString()
	{
		return textViewConcateString;
	}

	public void setTextViewConcateString(TextView textViewConcateString)
	{
		this.textViewConcateString = textViewConcateString;
	}

	/**
	 * The getter returns the SquareImageView typed as a plain ImageView, while the setter accepts
	 * only a SquareImageView.
	 */
	public ImageView getImageViewUserImage()
	{
		return imageViewUserImage;
	}

	public void setImageViewUserImage(SquareImageView imageViewUserImage)
	{
		this.imageViewUserImage = imageViewUserImage;
	}
	
}
