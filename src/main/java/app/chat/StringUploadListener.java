/*
 * Handles the result of an upload started by GroupChatStringUploader. onComplete hides the
 * progress dialog and shows a failure toast. onResult hides the dialog and acts only when the
 * status equals a string built from the byte table. In that case it refreshes the cached group
 * image, shows it and notifies the service. Any other status is ignored without a message.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.ProgressDialog;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;


class StringUploadListener implements TextCallback
{
	final GroupChatStringUploader outer;
	private final ProgressDialog dialog;
	private final static byte[] encodedBytes={9,120,-113,-8};
	private static int seed=106;

	StringUploadListener(GroupChatStringUploader outer, ProgressDialog dialog)
	{
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onComplete()
	{
		dialog.hide();
		DialogUtils.showLongToast(outer.activity, outer.activity.getResources().getString(R.string.key_upl_failed));
	}

	@Override
	public void onResult(String result)
	{
		dialog.hide();
		if(result.equals(decodeString((short) 0, (byte) -1, (short) 0).intern()))
		{
			// One try covers all three steps, so a failed cache or display step also skips the
			// service message, and the user sees nothing.
			try
			{
				App.getInstance().ensureCachedFiles(UrlHelper.buildPath(outer.activity.dialogsId));
				ImageLoader.getInstance().displayImage(UrlHelper.buildPath(outer.activity.dialogsId), outer.activity.groupImageView, ImageOptions.groupOptions);
				MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildStampedUrlWithEmpty(outer.activity.dialogsId, outer.activity.memberIdsJoined));
			}
			catch(Exception e) {};
		}
	}

	// Rebuilds an encoded string from the byte table.
	private static String decodeString(short lbp, byte bp, short bsp)
	{ 
		// The output has length bytes. The first byte is k3, and each later byte subtracts the
		// table entry at the next index after k2.
		int length=1-lbp*4,k3=49-bsp*2,k2=bp+4;
		final byte[] keyBytes=encodedBytes;
		int index=0,count=k3;
		if(keyBytes==null)
		{
			count=(length-1)+(-k2);
		}

		final byte[] bytes=new byte[length];
		while(true)
		{
			bytes[index]=(byte) count;
			if(index==length-1)
			{
				break;
			}
			index++;
			k2++;
			final byte val=keyBytes[k2];
			count=count+(-val);
		}

		return new String(bytes,0);
	}
}
