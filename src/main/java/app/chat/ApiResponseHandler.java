/*
 * Parses the JSON body of a search reply and turns it into JsonSyncCallback calls: onResult with a
 * JSONArray and two integers, and onStatus with the HTTP status. The body must be a JSON object
 * with a function-name field. The presence of the array field and of count_reached picks the
 * onResult form, and the function name picks the flag value. A parse or conversion error in a
 * successful reply, and every HTTP failure, ends in onStatus instead. Field names and compared
 * names are rebuilt by decode from this class's own byte table.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;


class ApiResponseHandler extends AsyncHttpResponseHandler {
    private static int stringSeed = 89;
    private static final byte[] stringData = new byte[]{(byte) 2, (byte) 77, (byte) 67, (byte) 25, (byte) -10, (byte) 2, (byte) -1, (byte) 16, (byte) -3, (byte) -3, (byte) 15, (byte) -17, (byte) 17, (byte) -12, (byte) 8, (byte) -18};
    private final JsonSyncCallback callback;
    final ApiRequest request;

    ApiResponseHandler(ApiRequest request, JsonSyncCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        // new String(byte[]) decodes with the platform default charset.
        String str = new String(response);
        try {
            JSONObject jSONObject = new JSONObject(str);
            // A reply without the function-name field produces no callback at all.
            if (jSONObject != null && jSONObject.has(decode((byte) (stringSeed & 47), (byte) (stringData[6] + 1), (byte) ((stringData[6] + 1) + 4)).intern())) {
                String _funcName = jSONObject.getString(decode((byte) (stringSeed & 47), (byte) (stringData[6] + 1), (byte) ((stringData[6] + 1) + 4)).intern());
                JSONArray jSONArray;
                if (jSONObject.has(decode((byte) stringData[6], (byte) stringData[14], (byte) (stringData[6] + 1)).intern()) && jSONObject.has("count_reached")) {
                    String _limit = jSONObject.getString("count_reached");
                    String _friends = jSONObject.getString(decode((byte) stringData[6], (byte) stringData[14], (byte) (stringData[6] + 1)).intern());
                    // A literal "null" string in the array field reaches onResult as a null array
                    // instead of being parsed.
                    if (_friends.equals("null")) {
                        jSONArray = null;
                    } else {
                        jSONArray = new JSONArray(_friends);
                    }
                    // The two compared names come from decode calls differing only in their second
                    // argument; the first yields a final argument of 1 and the second 0.
                    if (_funcName.equals(decode(11, 59, (short) 5).intern())) {
                        // count_reached must parse as an int; otherwise NumberFormatException
                        // reaches the catch and onStatus is called instead.
                        this.callback.onResult(jSONArray, Integer.valueOf(Integer.parseInt(_limit)), Integer.valueOf(1));
                    } else if (_funcName.equals(decode(11, 58, (short) 5).intern())) {
                        this.callback.onResult(jSONArray, Integer.valueOf(Integer.parseInt(_limit)), Integer.valueOf(0));
                    }
                } else if (jSONObject.has(decode((byte) stringData[6], (byte) stringData[14], (byte) (stringData[6] + 1)).intern())) {
                    jSONArray = new JSONArray(jSONObject.getString(decode((byte) stringData[6], (byte) stringData[14], (byte) (stringData[6] + 1)).intern()));
                    if (_funcName.equals(decode(11, 58, (short) 5).intern())) {
                        this.callback.onResult(jSONArray, Integer.valueOf(0), Integer.valueOf(0));
                    }
                }
                // For the first function name, onStatus follows any onResult, and it is still
                // called when no array was delivered.
                if (_funcName.equals(decode(11, 59, (short) 5).intern())) {
                    this.callback.onStatus(statusCode);
                }
            }
        } catch (Exception e) {
            this.callback.onStatus(statusCode);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // The body and the throwable are ignored; only the status code is forwarded.
        this.callback.onStatus(statusCode);
    }

    // Rebuilds an encoded string constant from the byte table.
    private static String decode(int i, int i2, short s) {
        // The output is 11 - 2*s bytes long, so s = 5 gives one byte. The first byte is 107 - i2,
        // and table reads start at index i + 5, each step subtracting the entry and adding 2.
        int _jumps = i + 4;
        int _constant2 = 107 - i2;
        int _constant = -1;
        int _constantIndex = 11 - (s * 2);
        byte[] _buffer = stringData;
        byte[] _data = new byte[_constantIndex];
        int _lastIndex = _constantIndex + -1;
        if (_buffer == null) {
            _constant2 = _lastIndex + -_jumps + 2;
        }
        while (true) {
            _constant++;
            _data[_constant] = (byte) _constant2;
            _jumps++;
            if (_constant == _lastIndex) {
                return new String(_data, 0);
            }
            byte b = _buffer[_jumps];
            _constant2 = (_constant2 + (-b)) + 2;
        }
    }
}
