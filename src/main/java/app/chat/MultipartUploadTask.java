/*
 * Posts one file as multipart/form-data on a background thread and reports the server's status to
 * a TextCallback on the UI thread. upload takes the file path, the endpoint (resolved through
 * ServerOverride.url) and a prebuilt part header. It streams the file between boundary lines and
 * keeps the reply text in result. Any exception sets failed, and handleResponse then calls
 * onComplete. Otherwise handleResponse reads a status field from the JSON reply and routes it to
 * onResult or onComplete.
 */
package app.chat;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MultipartUploadTask extends AsyncTask<Object, Void, Object>
{
	String tag=MultipartUploadTask.class.getSimpleName();
	String result;
	boolean failed;
	TextCallback callback;
	private final static byte[] encodedBytes={74,-103,15,-61,-28,17,16,25,18,-1,27,10,17,22,-4};
	private static int seed=187;

	@Override
	protected Object doInBackground(Object... params)
	{
		// The cast works because both uploaders pass a String[] to execute, which becomes the
		// varargs array itself.
		return upload((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		handleResponse((String)result);
	}

	public MultipartUploadTask(TextCallback callback) 
	{
		super();
		this.callback = callback;
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	protected String upload(String... params)
	{
		FileInputStream fis=null;
		try 
		{
			fis=new FileInputStream(new File(params[0]));
			final URL url=new URL(ServerOverride.url(params[1]));
			final HttpURLConnection connection=(HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// Chunked streaming sends the body as it is written, instead of buffering the whole
			// file in memory.
			connection.setChunkedStreamingMode(1024);
			connection.setRequestMethod("POST");
			final String boundary="*****";
			final String twoHyphens = "--";
			final String lineEnd="\r\n";
			connection.setRequestProperty(decodeString((byte) (seed&13), (byte) (seed&0x57), (byte) (encodedBytes[9]+1)).intern(), "Keep-Alive");
			connection.setRequestProperty("Content-Type", new StringBuilder().append("multipart/form-data;boundary=").append(boundary).toString());
			DataOutputStream outputStream=new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(new StringBuilder().append(twoHyphens).append(boundary).append(lineEnd).toString());
			outputStream.writeBytes(params[2]);
			outputStream.writeBytes(lineEnd);
			int bytesAvailable=fis.available();
			int maxBufferSize=1024;
			// Each read asks for min(available, 1024) bytes; a file with 2500 bytes available is
			// sent as 1024, 1024 and 452. The loop ends when read returns 0 or -1.
			int bufferSize=Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer=new byte[bufferSize];
			int bytesRead=fis.read(buffer, 0, bufferSize);
			while(bytesRead > 0)
			{
				try
				{
					try
					{
						outputStream.write(buffer, 0, bytesRead);
					} 
					catch(OutOfMemoryError e) 
					{
						// the chunk is skipped when memory runs out
					}

					bytesAvailable=fis.available();
					bufferSize=Math.min(bytesAvailable, maxBufferSize);
					bytesRead=fis.read(buffer, 0, bufferSize);
				}
				catch(Exception e)
				{
					// A read or write error breaks the loop but still lets the closing boundary
					// and the reply go through; failed alone makes the result count as lost.
					failed=true;
					break;
				}
			}

			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(new StringBuilder().append(twoHyphens).append(boundary).append(twoHyphens).append(lineEnd).toString());
			// The body is finished before the response is read: a chunked stream flushed after
			// that throws "closed", which would set failed for every upload.
			outputStream.flush();
			outputStream.close();
			// The reply is read only after the body is closed. A status of 400 or above makes
			// getInputStream throw, which also sets failed.
			result=NetworkUtils.readStream(connection.getInputStream());
			fis.close();
		} 
		catch (Exception e) {failed=true;}
		finally
		{
			if(fis!=null)
			{
				try {fis.close();} catch(Exception e) {}
			}
		}
		return result;
	}

	protected void handleResponse(String result) 
	{
		super.onPostExecute(result);
		if(failed)
		{
			callback.onComplete();
			return;
		}
		try
		{
			JSONObject jsonObj=new JSONObject(result);
			if(jsonObj != null)
			{
				// The key and both status values come from the table. The first value and any
				// unknown value go to onResult, and the second goes to onComplete. A reply without
				// the key calls neither.
				if(jsonObj.has(decodeString((byte) (seed&6), (byte) ((seed&6)|0x39), (byte) (-encodedBytes[9])).intern()))
				{
					result=jsonObj.getString(decodeString((byte) (seed&6), (byte) ((seed&6)|0x39), (byte) (-encodedBytes[9])).intern());
					if(result.equals(decodeString((byte) (encodedBytes[9]+1),  (byte) (-encodedBytes[9]), (byte) (-encodedBytes[9])).intern()))
					{
						callback.onResult(result);
					}
					else if(result.equals(decodeString((byte) (encodedBytes[9]+1),  (byte) (encodedBytes[9]+1), (byte) (-encodedBytes[9])).intern()))
					{
						callback.onComplete();
					}
					else
					{
						callback.onResult(result);
					}
				}
			}
		}
		catch(Exception e)
		{
			// A reply that does not parse as JSON is reported as failure.
			callback.onComplete();
		}
	}

	// Rebuilds an encoded string from the byte table.
	private static String decodeString(int lbp, short bp, short bsp)
	{ 
		final byte[] keyBytes=encodedBytes;
		// The output has lbp+1 bytes. The first byte is 48+bp, and each later byte subtracts the
		// table entry (starting at index 4+bsp*9) and adds 16.
		int length=lbp+1,k2=4+bsp*9;
		final byte[] bytes=new byte[length];
		int k3=(48+bp),index=0;		
		if(keyBytes==null)
		{
			k3=length+(-k2++)+16;
		}

		while(true)
		{
			bytes[index++]=(byte) k3;
			if(index==length)
			{
				break;
			}
			final byte val=keyBytes[k2];
			k2++;
			k3=k3+(-val)+16;
		}

		return new String(bytes,0);
	}
};
