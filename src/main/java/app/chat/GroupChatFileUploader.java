/*
 * Uploads a chosen file as the new group image once a StringResultCallback fires. onResult shows a
 * spinner that cannot be cancelled and builds the multipart Content-Disposition header. The file
 * name in that header joins the dialog id, the user id and a SHA-1 of the device UUID. It then
 * runs a MultipartUploadTask with a FileUploadListener, which hides the dialog when the reply
 * arrives.
 */
package app.chat;

import android.app.ProgressDialog;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;

import java.io.File;

public class GroupChatFileUploader implements StringResultCallback
{
	final GroupChatActivity activity;
	private final File file;
	private final static byte[] encodedBytes={71,-11,-28,-18,10,-2,-6,1,-59,-13,-2,73,-27,11,-9,6,-2,-14,3,-9,17,-72,51,10,-4,-64,73,-27,11,-9,-58,22,9,-5,4,-7,7,-44,36,-19,10,1,-12,-7,-23};
	private static int seed=105;

	public GroupChatFileUploader(GroupChatActivity activity, File file)
	{
		this.activity = activity;
		this.file = file;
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
		final MultipartUploadTask task=new MultipartUploadTask(new FileUploadListener(this, dialog));
		// The order matters: MultipartUploadTask.upload reads index 0 as the file path, index 1 as
		// the endpoint and index 2 as the part header.
		final String[] args=new String[3];
		args[0]=file.getPath();
		final byte key=(byte) (encodedBytes[7]-1);
		// The key taken from encodedBytes[7] is fixed, so the endpoint string is the same on every
		// upload.
		args[1]=decodeString(key, key, key).intern();
		args[2]=data;
		task.execute(args);
	}

	// Rebuilds an encoded string from the byte table.
	private static String decodeString(short lbp, int bp, short bsp)
	{ 
		final byte[] keyBytes=encodedBytes;
		int k2=4+bp*2,length=42+lbp*2,k3=104+bsp*2;
		int index=0,count=k3;
		if(keyBytes==null)
		{
			count=length+count+2;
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
