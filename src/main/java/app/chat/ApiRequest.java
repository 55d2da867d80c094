/*
 * Builds the form parameters for one of several search-style requests and posts them
 * asynchronously. The reply goes to an ApiResponseHandler, which reports back through the supplied
 * JsonSyncCallback. The constructor itself sends the request: the searchFunction string picks
 * which fields go into RequestParams, then one POST is made to the address ServerOverride.url
 * derives from url. Most field names, and some values, are rebuilt at run time by decode from the
 * static byte table. Static initializers run in textual order, so stringData must stay declared
 * above SEARCH_ACTION.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import com.welvebex.welvebex.App;

import org.json.JSONObject;


public class ApiRequest {
    /**
     * Byte table that decode walks. Several entries are also used as decode arguments, so changing
     * any value changes every string rebuilt from it.
     */
    private static final byte[] stringData = {20, 122, 43, 77, 14, -22, 17, -5, 2, -3, -11, 14, -6, 5, 1, -5, 15, -16,
            12, 2, 6, 8, -9, 21, 2, 12, -1, -13, 10, -3, 9, -6, -9, 5, 15, 4, 19, -9, 8, 1, 2, 0, 17, -6, 5, -10, 17,
            -5, 2, -3};
    /**
     * Only its shifted values (>>> 1 and >>> 2) are read here, as decode arguments.
     */
    private static int stringSeed = 73;
    /** The action of the search requests (by name, number, id; MapFragment's filter picker too). */
    static final String SEARCH_ACTION = decode((byte) stringData[13], (byte) stringData[8], (byte) stringData[18]);
    String tag = ApiRequest.class.getSimpleName();

    /**
     * The request is sent as a side effect of construction. Parameter names are reused per mode:
     * gender carries the number in SEARCH_BY_NUMBER, and location2 is itself used as a key in
     * AGE_GENDER_INT_COUNTRY. An unrecognised searchFunction still posts, with empty params, and a
     * null one throws NullPointerException from equals.
     */
    public ApiRequest(String searchFunction, String location1, String location2, String gender, String intrest, String page, String url, JsonSyncCallback callback) {
        AsyncHttpClient _client = new AsyncHttpClient();
        RequestParams _params = new RequestParams();
        new JSONObject();
        // Each branch swallows exceptions from its puts, so a failure partway through leaves the
        // params filled only up to that point.
        if (searchFunction.equals("AGE_GENDER_INT_COUNTRY")) {
            try {
                _params.put(decode((byte) (-stringData[10]), (byte) (-stringData[9]), (byte) (stringSeed >>> 2)), location1);
                // Here location2 supplies the parameter name and gender its value.
                _params.put(location2, gender);
                _params.put(decode((byte) stringData[41], (byte) stringData[14], (byte) (stringSeed >>> 2)), page);
                _params.put(decode((byte) stringData[23], (byte) stringData[8], (byte) stringData[28]), intrest);
            } catch (Exception e) {
            }
        } else if (searchFunction.equals("NEARBY")) {
            try {
                // Uses the same decoded first key as the other modes, with the literal getnear as
                // its value, and sends the coordinates as lat and long.
                _params.put(decode((byte) (-stringData[10]), (byte) (-stringData[9]), (byte) (stringSeed >>> 2)), "getnear");
                _params.put("lat", location1);
                _params.put("long", location2);
                _params.put(decode((byte) stringData[41], (byte) stringData[14], (byte) (stringSeed >>> 2)), page);
                _params.put(decode((byte) stringData[23], (byte) stringData[8], (byte) stringData[28]), intrest);
            } catch (Exception e2) {
            }
        } else if (searchFunction.equals("LATEST")) {
            try {
                _params.put(decode((byte) (-stringData[10]), (byte) (-stringData[9]), (byte) (stringSeed >>> 2)), "getlatest");
                _params.put("qbid", location1);
            } catch (Exception e3) {
            }
        } else if (searchFunction.equals("SEARCH_BY_NAME")) {
            try {
                // SEARCH_ACTION is the shared action value for the three SEARCH_BY_* modes.
                _params.put(decode((byte) (-stringData[10]), (byte) (-stringData[9]), (byte) (stringSeed >>> 2)), SEARCH_ACTION);
                _params.put(decode((byte) 24, (byte) stringData[41], (byte) (stringData[41] | 7)), location1);
                _params.put(decode((byte) 33, (byte) stringData[14], (byte) (stringData[14] | 6)), location2);
                _params.put(decode((byte) (stringSeed >>> 1), (byte) stringData[41], (byte) stringData[13]), gender);
                _params.put(decode((byte) stringData[41], (byte) stringData[14], (byte) (stringSeed >>> 2)), page);
                _params.put(decode((byte) stringData[23], (byte) stringData[8], (byte) stringData[28]), intrest);
                // Sends a SHA-1 hex digest of the device UUID rather than the raw identifier.
                _params.put(decode((byte) 29, (byte) stringData[8], (byte) stringData[41]), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()));
            } catch (Exception e4) {
            }
        } else if (searchFunction.equals("SEARCH_BY_NUMBER")) {
            try {
                new UserPrefs(App.getInstance()).getPhoneNumber();
                // In this mode the number to search for arrives in gender and is passed through
                // toAsciiDigits before sending.
                String number = NetworkUtils.toAsciiDigits(gender);
                _params.put(decode((byte) (-stringData[10]), (byte) (-stringData[9]), (byte) (stringSeed >>> 2)), SEARCH_ACTION);
                _params.put(decode((byte) (-stringData[17]), (byte) stringData[8], (byte) stringData[13]), number);
                _params.put(decode((byte) stringData[41], (byte) stringData[14], (byte) (stringSeed >>> 2)), page);
                _params.put(decode((byte) 29, (byte) stringData[8], (byte) stringData[41]), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()));
            } catch (Exception e5) {
            }
        } else if (searchFunction.equals("SEARCH_BY_QBID")) {
            try {
                _params.put(decode((byte) (-stringData[10]), (byte) (-stringData[9]), (byte) (stringSeed >>> 2)), SEARCH_ACTION);
                // SEARCH_BY_QBID sends location1 under a decoded key and location2 under userqbid.
                _params.put(decode((byte) (stringData[2] - 1), (byte) (-stringData[9]), (byte) stringData[20]), location1);
                _params.put("userqbid", location2);
            } catch (Exception e6) {
            }
        }
        try {
            // Any exception thrown while posting is dropped silently.
            _client.post(ServerOverride.url(url), _params, new ApiResponseHandler(this, callback));
        } catch (Exception e7) {
        }
    }

    // Rebuilds an encoded string constant from the byte table.
    private static String decode(byte b, short s, short s2) {
        // The result is s + 4 bytes long. The first byte is 115 - s2, and each later byte is the
        // previous one plus the next table entry minus 2, reading from index 46 - b onward; s = 0
        // yields four bytes.
        int _constant2 = s + 4;
        int _constant = 115 - s2;
        int _index = 46 - b;
        int _jumps = -1;
        byte[] _buffer = stringData;
        byte[] _data = new byte[_constant2];
        int _lastIndex = _constant2 - 1;
        if (_buffer == null) {
            _constant = _lastIndex + _index++ - 2;
        }
        while (true) {
            _jumps++;
            _data[_jumps] = (byte) _constant;
            if (_jumps == _lastIndex) {
                // The hibyte-0 String constructor maps each byte to one char in 0..255, and intern
                // returns the canonical instance.
                return new String(_data, 0).intern();
            }
            byte b2 = _buffer[_index];
            _index++;
            // Only the low 8 bits are stored by the byte cast, so _constant may run past the byte
            // range between steps.
            _constant = (_constant + b2) - 2;
        }
    }
}
