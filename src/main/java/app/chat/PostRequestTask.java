/*
 * Sends a form POST in the background and passes one field of the JSON reply to an ObjectCallback
 * on the UI thread. onPreExecute clears the parameter list, and sendRequest fills it from the
 * three input strings and posts it with NetworkUtils.postForm. handleResponse, called from
 * onPostExecute, parses the reply. All form names, both target addresses and the reply field name
 * come from decodeString over the ENCODED table. Failures during sending end in onComplete instead
 * of onResult.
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

public class PostRequestTask extends AsyncTask<String, String, Object> {

    /**
     * Byte table read by decodeString. Changing an entry changes the field names, target addresses
     * or reply key this task uses.
     */
    private static final byte[] ENCODED = new byte[]{
            (byte) 92, (byte) -36, (byte) -115, (byte) -44, (byte) -11, (byte) 25, (byte) -14, (byte) 8, (byte) 1, (byte) 6, (byte) -11, (byte) 1, (byte) 5, (byte) -2, (byte) 58, (byte) 12, (byte) 1, (byte) -71, (byte) 1, (byte) 1, (byte) 74, (byte) -75, (byte) 26, (byte) -12,
            (byte) 8, (byte) -7, (byte) 1, (byte) 13, (byte) 3, (byte) -10, (byte) 1, (byte) 63, (byte) -52, (byte) -11, (byte) 3, (byte) 52, (byte) 7, (byte) 1, (byte) 1, (byte) 6, (byte) -55, (byte) -17, (byte) 13, (byte) 63, (byte) -18, (byte) -9, (byte) 30, (byte) -37, (byte) 20, (byte) -9, (byte) 30, (byte) -9,
            (byte) 2, (byte) -9, (byte) 3, (byte) 15, (byte) -12, (byte) -8, (byte) 7, (byte) -12, (byte) 10, (byte) 6, (byte) 7, (byte) -19, (byte) -11, (byte) 1, (byte) 5, (byte) -2, (byte) 58, (byte) 12, (byte) 1, (byte) -71, (byte) 1, (byte) 1, (byte) 74, (byte) -75, (byte) 26, (byte) -12,
            (byte) 8, (byte) -7, (byte) 1, (byte) 13, (byte) 3, (byte) -10, (byte) 1, (byte) 63, (byte) -52, (byte) -11, (byte) 3, (byte) 52, (byte) 7, (byte) 1, (byte) 1, (byte) 6, (byte) -55, (byte) -17, (byte) 13, (byte) 63, (byte) -18, (byte) -9, (byte) 30, (byte) -18, (byte) -9, (byte) 30,
            (byte) -8, (byte) 7, (byte) 2, (byte) -4, (byte) 6, (byte) -11, (byte) 73, (byte) -54, (byte) 8, (byte) -17, (byte) 12, (byte) -2, (byte) -1, (byte) -16, (byte) 12, (byte) -5, (byte) 2, (byte) 1
    };
    private static int seed = 94;

    List<NameValuePair> params;
    String mask = "###############";
    String response;
    ObjectCallback callback;
    boolean failed = false;
    Context context;

    @Override
    protected Object doInBackground(String... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((String) result);
    }

    public PostRequestTask(Context context, ObjectCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params = new ArrayList<>();
        failed = false;
    }

    /**
     * Expects at least three strings: mode, value and sharedValue. Too few strings, a null mode or
     * a network error are caught, set failed and leave response null. params must already exist
     * from onPreExecute.
     */
    protected String sendRequest(String... params) {
        try {
            String mode = params[0];
            String value = params[1];
            String sharedValue = params[2];
            // Adds five form fields whose names come from decodeString. They carry a fixed value,
            // sharedValue under two names, value, and DeviceUtils.sha1Hex of the device UUID.
            this.params.add(new BasicNameValuePair(decodeString((byte) ENCODED[15], (byte) (ENCODED[15] | 0x63), (byte) ENCODED[9]),
                    decodeString((byte) -ENCODED[4], (short) 46, (byte) ENCODED[9])));
            this.params.add(new BasicNameValuePair(decodeString((byte) (ENCODED[8] - 1), (byte) ENCODED[116], (byte) ENCODED[9]), sharedValue));
            this.params.add(new BasicNameValuePair(decodeString((byte) -ENCODED[4], (byte) ENCODED[35], (byte) ENCODED[12]), sharedValue));
            this.params.add(new BasicNameValuePair(decodeString((byte) -ENCODED[4], (byte) (seed + 5), (byte) ENCODED[12]), value));
            this.params.add(new BasicNameValuePair(decodeString((byte) (ENCODED[8] - 1), (byte) ((byte) (ENCODED[8] - 1) | 0x68), (byte) ENCODED[36]),
                    DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));
            // mode picks between two target addresses built by decodeString. Any mode other than
            // the one matched here is sent to the second address.
            if (mode.equals(decodeString((short) 60, (short) 104, (byte) (ENCODED[8] - 1)))) {
                byte urlSeed = (byte) (ENCODED[14] + 1);
                response = NetworkUtils.postForm(context, decodeString((byte) ENCODED[12], urlSeed, (byte) (urlSeed & 0xec)), this.params);
            } else response = NetworkUtils.postForm(context, decodeString((byte) ENCODED[12], (byte) ENCODED[12], (short) 41), this.params);
        } catch (Exception e) {
            failed = true;
        }
        return response;
    }

    protected void handleResponse(String result) {
        // This calls AsyncTask's own onPostExecute, not this class's, so it does not recurse back
        // into handleResponse.
        super.onPostExecute(result);
        if (failed)
            callback.onComplete();
        else {
            try {
                JSONObject json = new JSONObject(result);
                // Only a reply that holds the decoded field reaches onResult. Valid JSON without
                // that field triggers no callback at all, and unparsable text goes to onComplete.
                if (json != null && json.has(decodeString(ENCODED[52], (byte) (ENCODED[14] - 1), ENCODED[52]))) {
                    String resultValue = json.getString(decodeString(ENCODED[52], (byte) (ENCODED[14] - 1), ENCODED[52]));
                    callback.onResult(resultValue);
                }
            } catch (JSONException e) {
                callback.onComplete();
            }
        }
    }

    // Decodes an obfuscated string from the ENCODED table.
    private static String decodeString(short valueSeed, short indexSeed, short lengthSeed) {
        // Builds a string byte by byte. The length is lengthSeed + 1 and the first byte is 109 -
        // valueSeed. Each next byte is the previous one minus key[index] plus 1, with index
        // starting at indexSeed + 5. The result is interned, so equal strings share one instance.
        int length = lengthSeed + 1;
        int pos = 0;
        int value = 109 - valueSeed;
        int index = indexSeed + 4;
        byte[] key = ENCODED;
        byte[] out = new byte[length];
        int last = length - 1;
        if (key == null) value = index + -value + 1;
        while (true) {
            out[pos] = (byte) value;
            if (pos++ == last) break;
            index++;
            value = value + -key[index] + 1;
        }
        return new String(out, 0).intern();
    }

}
