/*
 * Uploads a file given by its path as the new group image once a StringResultCallback fires.
 * onResult shows a spinner that cannot be cancelled and builds a Content-Disposition header from
 * the dialog id, the user id and a SHA-1 of the device UUID. It runs a MultipartUploadTask whose
 * StringUploadListener hides the dialog when the reply comes.
 */
package app.chat;

import android.app.ProgressDialog;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupChatStringUploader implements StringResultCallback
{
	final GroupChatActivity activity;
	private final String filePath;
	private final static byte[] encodedBytes={99,-72,73,72,10,-2,-6,1,-59,-13,-2,73,-27,11,-9,6,-2,-14,3,-9,17,-72,51,10,-4,-64,73,-27,11,-9,-58,22,9,-5,4,-7,7,-44,36,-19,10,1,-12,-7,-23};
	private static int seed=171;

	public GroupChatStringUploader(GroupChatActivity activity, String filePath)
	{
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public void onResult(String type)
	{
		final ProgressDialog dialog=new ProgressDialog(activity);
		dialog.setMax(100);
		dialog.setMessage(activity.getResources().getString(R.string.key_is_uploading));
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.show();
		final String data=String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s\"\r\n", activity.dialogsId, activity.userSession.getUserId(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()));
		final MultipartUploadTask task=new MultipartUploadTask(new StringUploadListener(this, dialog));
		final String[] args=new String[3];
		// The path is passed on as given; a missing file makes FileInputStream throw inside the
		// task, which ends in StringUploadListener.onComplete.
		args[0]=filePath;
		final byte key=(byte) (encodedBytes[7]-1);
		args[1]=decodeString(key, key, key).intern();
		args[2]=data;
		task.execute(args);
	}

	// Rebuilds an encoded string from the byte table.
	private static String decodeString(short lbp, short bp, int bsp) 
	{
		final byte[] keyBytes=encodedBytes;
		// length and the starting sum come from bp and lbp, and table reads start at index
		// 4+bsp*4. Each later byte adds the table entry plus 2.
		final int length=42-bp*4,k3=104-lbp*3;
		int k2=4+bsp*4,index=0,count=k3;		
		if(keyBytes==null)
		{
			count=count+length+2;
			k2++;
		}

		final byte[] bytes=new byte[length];
		while(true)
		{
			bytes[index++]=(byte) count;
			if(index==length)
			{
				break;
			}
			final byte val=keyBytes[k2];
			k2++;
			count=count+val+2;
		}

		return new String(bytes,0);
	}
}
