/*
 * Runs a form POST off the main thread and passes one string field of the JSON reply to an
 * ObjectCallback. onPreExecute resets the parameter list and failure flag, doInBackground adds two
 * name/value pairs (the second carrying endpoint) and posts them through NetworkUtils.postForm,
 * and onPostExecute parses the reply on the UI thread. Parameter names, the target and the reply
 * field name are built at runtime by decodeBytes. A thrown request or a JSONException ends in
 * callback.onComplete, while a reply holding the field goes to callback.onResult.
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

public class RemoteRequestTask extends AsyncTask
{
  /**
   * Entries serve both as index arguments to decodeBytes and as the step values summed during
   * decoding, so editing one entry can change several derived strings.
   */
  private static final byte ENCODED_DATA[] = { 12, 23, 59, -97, -6, -7, 7, 2, -14, 11, -9, 4, -4, -3, 7, 2, -13, 15, -66, 1, 16, -12, 5, -2, -1, -7, 19, 11, -1, -5, 
    2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55, 17, -13, -63, 22, 34, 8, 0, 0, -70, 19, 10, -32 };
  /**
   * Masked with constants to form the length arguments passed to decodeBytes.
   */
  private static int KEY_SEED  = 123;
  ObjectCallback callback;
  String result;
  List<NameValuePair> params;
  String endpoint;
  /**
   * Set on the background thread when the request throws; handleResponse reads it on the UI thread
   * to choose onComplete over parsing.
   */
  boolean failed = false;
  Context context;
  
  public RemoteRequestTask(String endpoint, final Context context, ObjectCallback callback){
    this.endpoint = endpoint;
    this.callback = callback;
    this.context = context;
  }
  
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // The list is created here rather than in the constructor, so performRequest depends on
    // AsyncTask running onPreExecute first.
    this.params = new ArrayList<NameValuePair>();
    failed = false;
  }
  
  @Override
  protected Object doInBackground(Object... params) {
    return performRequest((String[])params);
  }
  
  @Override
  protected void onPostExecute(Object result) {
    handleResponse((String)result);
  }
  
  protected String performRequest(String... params) {
    try {
      this.params.add(new BasicNameValuePair(decodeBytes((byte) ENCODED_DATA[64], (byte) ENCODED_DATA[63], (byte) 37), decodeBytes((byte) ENCODED_DATA[7], (byte) ENCODED_DATA[20], (byte) (KEY_SEED & 0xa7))));

      this.params.add(new BasicNameValuePair(decodeBytes((byte) -ENCODED_DATA[16], (byte) ENCODED_DATA[1], (byte) 36), endpoint));

      result = NetworkUtils.postForm(context, decodeBytes((byte) ENCODED_DATA[6], (byte) ENCODED_DATA[64], (byte) ENCODED_DATA[64]), this.params);
    } catch (Exception ex) {
      failed = true;
    }
    
    return result;
  }
  
  protected void handleResponse(String result) {
    super.onPostExecute(result);
    if (this.failed) {
      callback.onComplete();
    } else {
      try {
        JSONObject json = new JSONObject(result);
        if (json != null) {
          if (json.has(decodeBytes((byte) ENCODED_DATA[46], (byte) ENCODED_DATA[7], (byte) (KEY_SEED & 0xad)))) {
          String data = json.getString(decodeBytes((byte) ENCODED_DATA[46], (byte) ENCODED_DATA[7], (byte) (KEY_SEED & 0xad)));
            callback.onResult(data);
          }
        }
      } catch (JSONException ex) {
        callback.onComplete();
      }
    }
    
  }
  
  // Each output byte is the previous one plus the next table entry plus one
  private static String decodeBytes(byte offset, byte from, byte length) {
    int idx = -1;
    // The output length is 44 minus length; for example, a length of 40 yields 4 bytes.
    int elength = 44 - length;
    byte[] data = ENCODED_DATA;
    int uniform = offset + 97;
    // key is incremented before each read, so the first step reads ENCODED_DATA[27 - from].
    int key = 26 - from;
    byte[] decoded = new byte[elength];
    int last = elength - 1;
    if (data == null) {
      uniform = last + uniform + 1;
    }
    while (true) {
      idx++;
      decoded[idx] = (byte) uniform;
      if (idx == last)
      {
        // The String(byte[], int) constructor uses 0 as the high byte, turning each byte into one
        // char; intern returns the shared canonical instance.
        return new String(decoded, 0).intern();
      }
      key++;
      // uniform is an int and is narrowed only when stored, so only its low 8 bits reach each
      // output byte.
      uniform = uniform + data[key] + 1;
    }
  }
}
