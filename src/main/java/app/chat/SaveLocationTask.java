/*
 * Sends location data to the server as a form POST on a background thread and reports to a
 * ShowHideCallback. onPreExecute must run first, as execute ensures, because it creates the
 * parameter list and clears failed. sendSaveLocation adds a "saveloc" action, latq, longq, qbid, a
 * SHA-1 of the device UUID and three more caller values. Some field names and the endpoint are
 * built from the byte table. handleResponse calls onShow on failure or on one status value, and
 * onHide on the other.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SaveLocationTask extends AsyncTask<Object, Void, Object> 
{
	ShowHideCallback listener;
	String tag=MatchesTask.class.getSimpleName();
	String result;
	List<NameValuePair> params;
	Context context;
	boolean failed=false;
	private final static byte[] encodedBytes={38,18,27,-84,-11,1,5,-2,58,12,1,-71,1,1,74,-75,26,-12,8,-7,1,13,3,-10,1,63,-52,-11,3,52,7,1,1,6,-55,-17,13,63,-35,-32,20,-18,70,-35,8,12,-12,11,-13,36,6,7,-7,-1,-16,12,-5,2,1,0,20,-18,0,3,7,-5,13,7,-19,-14,8,1,6};
	private static int seed=7;

	@Override
	protected Object doInBackground(Object... params) 
	{
		return sendSaveLocation((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		handleResponse((String)result);
	}

	public SaveLocationTask(Context context, ShowHideCallback flistener) 
	{
		super();
		listener = flistener;
		this.context = context;
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
		params = new ArrayList<NameValuePair>();
		failed = false;
	} 

	protected String sendSaveLocation(String... params) 
	{
		try
		{
			// params[0] through params[5] are read, so execute needs at least six strings; a
			// shorter array throws, is caught and marks the task failed.
			this.params.add(new BasicNameValuePair(decodeString((byte) 49,  (byte) -(encodedBytes[54]), (byte) encodedBytes[33]), "saveloc"));	
			this.params.add(new BasicNameValuePair("latq", params[0]));
			this.params.add(new BasicNameValuePair("fusecc", DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));	
			this.params.add(new BasicNameValuePair("longq", params[1]));	
			this.params.add(new BasicNameValuePair("qbid", params[2]));
			this.params.add(new BasicNameValuePair(decodeString((byte) 67,  (byte) -(encodedBytes[23]), (byte) encodedBytes[18]), params[3]));
			this.params.add(new BasicNameValuePair(decodeString((byte) (encodedBytes[25]-1),  (byte) -(encodedBytes[68]), (byte) encodedBytes[22]), params[4]));
			this.params.add(new BasicNameValuePair(decodeString((byte) 49,  ((byte) (encodedBytes[59])), (byte) (encodedBytes[59]+4)), params[5]));
			result = NetworkUtils.postForm(context, decodeString((byte) 56, (byte) 65, (byte) 46), this.params);
		}
		catch(Exception e){failed=true;}
		return result;
	} 

	protected void handleResponse(String result) 
	{
		super.onPostExecute(result);
		if(failed)
		{
			listener.onShow();
			return;
		}

		try
		{
			JSONObject jsonObj=new JSONObject(result);
			if(jsonObj != null )
			{
				// A reply without the status key, or with a status matching neither value, calls
				// no listener method.
				if(jsonObj.has(decodeString((byte) (encodedBytes[8]+1),  (byte) (encodedBytes[57]), (byte) (encodedBytes[57]))))
				{
					if(jsonObj.getString(decodeString((byte) (encodedBytes[8]+1),  (byte) (encodedBytes[57]), (byte) (encodedBytes[57]))).equals(decodeString((byte) (encodedBytes[5]),  (byte) (encodedBytes[5]|0x40), (byte) (encodedBytes[59]))))
					{
						listener.onHide();
					}
					else if(jsonObj.getString(decodeString((byte) (encodedBytes[8]+1),  (byte) (encodedBytes[57]), (byte) (encodedBytes[57]))).equals(decodeString((byte) (encodedBytes[59]),  (byte) (encodedBytes[59]|0x41), (byte) (encodedBytes[59]))))
					{
						listener.onShow();
					}
				}
			}
		}
		catch(Exception e){listener.onShow();}
	}

	// Rebuilds an encoded string from the byte table.
	private static String decodeString(byte lbp, byte bp, byte bsp)
	{ 
		// The output has bsp+1 bytes. The first byte is 48+lbp, and each later byte subtracts the
		// table entry (starting at index 69-bp) and adds 1.
		int length=bsp+1,key=48+lbp,k2=length-1,k3=69-bp;
		final byte[] keyBytes=encodedBytes;
		int index=-1,count=key;
		if(keyBytes==null)
		{
			k3++;
			count=count+(-k2)+1;
		}

		final byte[] bytes=new byte[length];
		while(true)
		{
			bytes[++index]=(byte) count;
			if(index==k2)
			{
				break;
			}
			final byte val=keyBytes[k3];
			k3++;
			count=count+(-val)+1;
		}

		return new String(bytes,0).intern();
	}
};
