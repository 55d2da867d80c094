/*
 * Holds a status row's text view and check image so StatusListAdapter can rebind a recycled row
 * without looking them up again.
 */
package app.chat;

import android.widget.ImageView;
import android.widget.TextView;

class StatusViewHolder
{
	TextView statusMessage;
	ImageView checkSign;

	public TextView getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusMessage(TextView statusMessage)
	{
		this.statusMessage = statusMessage;
	}

	public ImageView getCheckSign()
	{
		return checkSign;
	}

	public void setCheckSign(ImageView checkSign)
	{
		this.checkSign = checkSign;
	}
	
}
