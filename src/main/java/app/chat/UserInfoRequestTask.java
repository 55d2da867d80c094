/*
 * Posts a form in the background and reports the result to an ObjectCallback. onPreExecute creates
 * a fresh parameter list and clears the failure flag, and doInBackground adds two name-value pairs
 * (the second holding args[0]) and posts them through NetworkUtils.postForm. onPostExecute then
 * calls onResult with the response, or onComplete if the request threw or onResult itself threw.
 * sendRequest depends on onPreExecute having run first.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoRequestTask extends AsyncTask<String, Void, String> {


    String mask = "###############";
    String response;
    boolean failed = false;
    ObjectCallback listener;
    Context context;
    List<NameValuePair> params;


    public UserInfoRequestTask(Context context,ObjectCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params = new ArrayList<NameValuePair>();
        failed = false;
    }

    protected String sendRequest(String... args){
        try {

            // A missing args[0] throws inside the try, so it ends up as failed = true rather than
            // a crash.
            String num = args[0];
            params.add(new BasicNameValuePair(decodeString((byte) 6, (byte) 7, (byte) 35).intern(),  decodeString((byte) 52, (byte) 1, (byte) 36).intern()));
            params.add(new BasicNameValuePair(decodeString((byte) 0, (byte) 7, (byte) 37).intern(), num));
            // The URL is rebuilt by decodeString: start 47 gives table index 9 and length 0 gives
            // a 42-byte string.
            response = NetworkUtils.postForm(context, decodeString((short) 47, (byte) 0, (byte) 0).intern() , params);

        } catch (Exception e) {
            failed = true;
        }
        // Returns the response field, which is still null if the post threw before assigning it.
        return response;
    }

    @Override
    protected String doInBackground(String... args) {
        return sendRequest(args);
    }

    @Override
    protected void onPostExecute(String response) {
        deliverResult(response);
    }

    protected void deliverResult(String response) {
        super.onPostExecute(response);
        // On failure the listener gets only onComplete. An exception thrown by onResult is caught
        // and also falls back to onComplete.
        if (failed) {
            listener.onComplete();
        } else {
            try {
                listener.onResult(response);
            } catch (Exception e) {
                listener.onComplete();
            }
        }
    }


    private static int seed = 208;
    private static final byte[] encodedKeys = {102, -6, -51, -91, -3, 14, -1, 2, -23, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, -5, 4, -8, 18, -7, 0, 7, -74, 52, 11, -3, -63, 49, 10, -8, 18, -16, 9, -69, 55, 12, -1, -71, 65, -9, 7, 1, 16, -12, 5, -2, -1, 14, -8, -1, -6};

    // Rebuilds a string from the encoded table.
    private static String decodeString(short start, short base, byte length) {
        // Output length is 42 - length and the first byte is 104 - base. Each later byte adds the
        // next table entry plus 1, starting at index 56 - start.
        int value = 104 - base;
        int pos = 0;
        byte[] table = UserInfoRequestTask.encodedKeys;
        int index = 56 - start;
        int size = 42 - length;
        byte[] out = new byte[size];
        int last = size - 1;
        if (table == null) {
            value = value + index++ + 1;
        }
        while(true) {
            out[pos] = ((byte)value);
            if(pos == last) {
                break;
            }

            pos++;
            value = value + table[index] + 1;
            index++;
        }

        return new String(out, 0);
    }

}
