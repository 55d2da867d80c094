/*
 * Turns a JSONArray of objects into a map from id to boolean in the background and hands it to an
 * ObjectCallback on the UI thread. An entry's boolean is read from its object only when
 * ChatDatabase.getShowMeOnline for that id equals a string from decodeString; otherwise it is
 * false. A missing array argument calls onComplete. Any other outcome goes to onObjectResult,
 * falling back to onComplete if that throws.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParseFlagsTask extends AsyncTask<JSONArray, String, Object> {
    private static final byte[] ENCODED = new byte[]{
            (byte) 33, (byte) 27, (byte) 122, (byte) -84, (byte) 1, (byte) 2, (byte) 3, (byte) -5, (byte) 9, (byte) 5, (byte) 6, (byte) -8
    };
    private static int seed = 79;

    ChatDatabase settings;
    List<NameValuePair> params;
    String mask = "###############";
    Object result;
    ObjectCallback callback;
    boolean failed = false;
    Context context;
    HashMap<String, Boolean> flags;

    public ParseFlagsTask(Context context, ObjectCallback callback) {
        settings = ChatDatabase.getInstance(context);
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Object doInBackground(JSONArray... params) {
        return parseFlags(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params = new ArrayList<>();
        failed = false;
    }

    /**
     * Walks the array from last to first, so with duplicate ids the earliest entry is written last
     * and wins. For two entries whose ids are "z7" and "7", both map to "7" and the first entry's
     * value is kept.
     */
    protected Object parseFlags(JSONArray... params) {
        flags = new HashMap<>();
        JSONArray _flags;
        try {
            // Calling execute with no arguments throws here, which sets failed, so onPostExecute
            // calls onComplete. An empty array instead yields an empty map.
            _flags = params[0];
        } catch (Exception e) {
            failed = true;
            _flags = null;
        }
        if (_flags != null && _flags.length() > 0) {
            for (int i = _flags.length() - 1; i >= 0; i--) {
                // A malformed entry is skipped without failing the whole task.
                try {
                    _flags.get(i);
                    JSONObject _f = (JSONObject) _flags.get(i);
                    String _id = _f.getString(decodeString(ENCODED[5], (byte) 61, (byte) 4).intern());
                    // A leading z is stripped, so "z42" becomes "42", which parseInt then turns
                    // into 42. A non-numeric id throws and the entry is skipped.
                    if (_id != null && _id.length() > 0 && _id.startsWith("z"))
                        _id = _id.substring(1);
                    boolean _value = false;
                    String show = settings.getShowMeOnline(Integer.parseInt(_id));
                    if (show.equals(decodeString(ENCODED[9], (byte) (ENCODED[9] - 5), (byte) ((byte) (ENCODED[9] - 5) + 4)).intern())) {
                        // The value must be a Boolean; any other type throws ClassCastException
                        // and the entry is skipped. A null from getShowMeOnline also skips the
                        // entry.
                        _value = (Boolean) _f.get(decodeString((byte) (ENCODED[4] - 1), (byte) ((byte) (ENCODED[4] - 1) | 0x3e), (byte) -ENCODED[4]).intern());
                    }
                    flags.put(_id, _value);
                } catch (Exception e) {
                }
            }
        }
        this.result = flags;
        return flags;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (failed)
            callback.onComplete();
        else {
            try {
                callback.onObjectResult(result);
            } catch (Exception e) {
                callback.onComplete();
            }
        }
    }

    // Decodes an obfuscated string from the ENCODED table.
    private static String decodeString(byte lengthSeed, byte valueSeed, byte indexSeed) {
        // Builds a string byte by byte. The length is 6 - lengthSeed and the first byte is
        // valueSeed + 49. Each next byte subtracts key at an index that starts at indexSeed + 5
        // and moves one step per byte.
        int length = 6 - lengthSeed;
        byte[] key = ENCODED;
        int pos = 0;
        int value = valueSeed + 49;
        int index = indexSeed + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        if (key == null) {
            value = index + -value;
        }
        while (true) {
            out[pos] = (byte) value;
            int current = pos;
            index++;
            pos++;
            if (current == last) {
                return new String(out, 0);
            }
            value += -key[index];
        }
    }

}
