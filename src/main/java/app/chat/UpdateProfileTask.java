/*
 * Posts the user's profile settings as a form on a background thread and reports through an
 * IntCallback. onPreExecute must run before doInBackground, as execute ensures, because it creates
 * the parameter list and resets failed. sendUpdate adds an "updusr1" action, fourteen caller
 * values and a SHA-1 of the device UUID. Three field names and the endpoint are built from the
 * byte table. handleResponse maps failure to onResult(0) and one status value to onComplete.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileTask extends AsyncTask<Object, Void, Object> 
{
	IntCallback callback;
	String tag=UpdateProfileTask.class.getSimpleName();
	String result;
	List<NameValuePair> params;
	Context context;
	boolean failed=false;
	private final static byte[] encodedBytes={24,123,125,27,3,15,-12,10,6,1,3,-8,11,0,-12,-11,1,5,-2,58,12,1,-71,1,1,74,-75,26,-12,8,-7,1,13,3,-10,1,63,-52,-11,3,52,7,1,1,6,-55,-17,13,63,-35,-2,40,-17,-19,39,-1,-16,12,-5,2,1,7,-19};
	private static int seed=224;

	@Override
	protected Object doInBackground(Object... params)
	{
		return sendUpdate((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		handleResponse((String)result);
	}

	public UpdateProfileTask(Context context, IntCallback cback) 
	{
		super();
		callback = cback;
		this.context = context;
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
		params = new ArrayList<NameValuePair>();
		failed=false;
	}

	protected String sendUpdate(String... params) 
	{
		try
		{
			this.params.add(new BasicNameValuePair(decodeString(20,  ((byte) (encodedBytes[40]-1)), (byte) (((encodedBytes[40]-1) & 0xee))), "updusr1"));
			// execute needs at least fourteen strings in this order; a shorter array throws, is
			// caught and ends as onResult(0).
			this.params.add(new BasicNameValuePair(decodeString((byte) (encodedBytes[13]),  (byte) (encodedBytes[13]), (byte) (encodedBytes[13]|0x22)), params[0]));
			this.params.add(new BasicNameValuePair("updatetype", params[1]));
			this.params.add(new BasicNameValuePair(decodeString((byte) (encodedBytes[5]-1),  (byte) (encodedBytes[8]), (byte) -(encodedBytes[49])), params[2]));
			this.params.add(new BasicNameValuePair("age", params[3]));
			this.params.add(new BasicNameValuePair("country", params[4]));
			this.params.add(new BasicNameValuePair("interests", params[5]));
			this.params.add(new BasicNameValuePair("relationship", params[6]));
			this.params.add(new BasicNameValuePair("friendsonly", params[7]));
			this.params.add(new BasicNameValuePair("publicuser", params[8]));
			this.params.add(new BasicNameValuePair("allowcalls", params[9]));
			this.params.add(new BasicNameValuePair("allowvoicecalls", params[10]));
			this.params.add(new BasicNameValuePair("showmyloc", params[11]));
			this.params.add(new BasicNameValuePair("showmeonline", params[12]));
			this.params.add(new BasicNameValuePair("recnotif", params[13]));
			this.params.add(new BasicNameValuePair("secc", DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));	
			result = NetworkUtils.postForm(context, decodeString((byte) (encodedBytes[32]),  (byte) (encodedBytes[12]), (byte) (encodedBytes[13])), this.params);
		}
		catch(Exception e){failed=true;}
		return result;
	}

	protected void handleResponse(String result) 
	{
		super.onPostExecute(result);
		if(failed)
		{
			// 0 is the only code this task ever passes to onResult.
			callback.onResult(0);
			return;
		}
		try
		{
			// Only JSONException is caught here, so a malformed reply becomes onResult(0).
			JSONObject jsonObj=new JSONObject(result);
			// A reply without the status key, or whose status matches neither checked value, calls
			// neither callback.
			if(jsonObj != null && jsonObj.has(decodeString((byte) (encodedBytes[7]),  (byte) (encodedBytes[19]-1), (byte) (encodedBytes[54]-1))))
			{
				if(jsonObj.getString(decodeString((byte) (encodedBytes[7]),  (byte) (encodedBytes[19]-1), (byte) (encodedBytes[54]-1))).equals(decodeString(68,  (byte) (encodedBytes[8]), (byte) (encodedBytes[51]))))
				{
					callback.onComplete();
				}
				else if(jsonObj.getString(decodeString((byte) (encodedBytes[7]),  (byte) (encodedBytes[19]-1), (byte) (encodedBytes[54]-1))).equals(decodeString(69,  (byte) (encodedBytes[8]), (byte) (encodedBytes[51]))))
				{
					callback.onResult(0);
				}
			}
		}
		catch(JSONException e){callback.onResult(0);}
	}

	// Rebuilds an encoded string from the byte table.
	private static String decodeString(int lbp, byte bp, int bsp)
	{ 
		// The output has 41-bsp bytes and starts at 117-lbp. Each later byte subtracts the table
		// entry (starting at index bp+4) and adds 1.
		final int length=41-bsp,key=117-lbp,k2=length-1;
		final byte[] keyBytes=encodedBytes;
		int index=-1,k3=bp+4,count=key;
		if(keyBytes==null)
		{
			k3++;
			count=length+(-count)+1;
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
}
