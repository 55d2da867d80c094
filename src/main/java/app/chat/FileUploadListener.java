/*
 * Handles the outcome of a group-image upload that MultipartUploadTask runs for
 * GroupChatFileUploader. onComplete means failure: it shows a toast and hides the progress dialog.
 * onResult hides the dialog and compares the server's status text with a string built from the
 * byte table. On a match it refreshes the cached group image, shows it in the activity's group
 * image view and sends a stamped URL to the service. Any other status shows the failure toast.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.ProgressDialog;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;


class FileUploadListener implements TextCallback
{
	final GroupChatFileUploader outer;
	private final ProgressDialog dialog;
	private final static byte[] encodedBytes={0,-79,-93,-90};
	private static int seed=182;

	FileUploadListener(GroupChatFileUploader outer, ProgressDialog dialog)
	{
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onComplete()
	{
		DialogUtils.showLongToast(outer.activity, outer.activity.getResources().getString(R.string.key_upl_failed));
		dialog.hide();
	}

	@Override
	public void onResult(String result)
	{
		dialog.hide();
		// All three arguments come from encodedBytes[0], so the expected status is the same on
		// every call.
		if(result.equals(decodeString((short) encodedBytes[0], encodedBytes[0], encodedBytes[0]).intern()))
		{
			// A failure in the refresh steps is shown to the user and does not stop the service notification.
			try
			{
				App.getInstance().ensureCachedFiles(UrlHelper.buildPath(outer.activity.dialogsId));
				ImageLoader.getInstance().displayImage(UrlHelper.buildPath(outer.activity.dialogsId), outer.activity.groupImageView, ImageOptions.groupOptions);
			}
			catch(Exception e)
			{
				DialogUtils.showLongToast(outer.activity, outer.activity.getResources().getString(R.string.key_upl_failed));
			}
			try
			{
				// Message code 1 goes to the service with a URL built from the dialog id and the
				// joined member ids.
				MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildStampedUrlWithEmpty(outer.activity.dialogsId, outer.activity.memberIdsJoined));
			}
			catch(Exception e)
			{
				DialogUtils.showLongToast(outer.activity, outer.activity.getResources().getString(R.string.key_upl_failed));
			}
		}
		else
		{
			DialogUtils.showLongToast(outer.activity, outer.activity.getResources().getString(R.string.key_upl_failed));
		}
	}

	// Rebuilds an encoded string from the byte table.
	private static String decodeString(short lbp, int bp, byte bsp) 
	{
		final byte[] keyBytes=encodedBytes;
		// The output has length bytes, built as a running sum. The first byte is k3, and each
		// later byte adds the next table entry, read from index k2+1 onward.
		int k2=3-bp*4,k3=49-bsp*4,length=1-lbp*4;
		int index=-1,count=k3;
		if(keyBytes==null)
		{
			count=(length-1)+count;
		}

		final byte[] bytes=new byte[length];
		while(true)
		{
			bytes[++index]=(byte) count;
			if(index==length-1)
			{
				break;
			}
			final byte val=keyBytes[++k2];
			count=(count+val);
		}

		return new String(bytes,0);
	}
}
