/*
 * Sends a "sendpz" form POST to a server URL as soon as it is constructed. Most parameter names
 * are rebuilt by decodeKey from the static table. The values come from the constructor arguments
 * plus the current UTC time. SendPzResponseHandler turns the reply into onHide or onShow on the
 * callback. If the post cannot even start, onShow is called here directly.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;


public class SendPzRequest {
    private static final byte[] keyBytes;
    private static int keyOffset;
    String tag;

    static {
        keyBytes = new byte[]{87, 66, 88, -119, 12, -11, 8, -3, -15, 7, 3, -14, 22, -17, 5, -2, 3, -14, 12, -6, 1, -21, 13, -16, 12, -16, -2, 8, -8, -1, 3, 3, -8, 10, -13, 1, -8, 3, -6, 9, -13, 6, 5, 3, 4, -10, -4, -19, 9, -8, -1, -2, -13, 1, -8, 3, 11, 0, -4, -6, -15, 15, -15, 7, 3};
        keyOffset = 181;
    }

    public SendPzRequest(String userId, String hx, String type, String conversationId, String lat, String lng, String url, String sessionId, String emp, String pid, ShowHideCallback callback) {
        tag = SendPzRequest.class.getSimpleName();
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();

        requestParams.put(decodeKey(keyBytes[33], keyBytes[44], (byte) 18), "sendpz");
        // An exception while adding these parameters stops the later ones from being added, but
        // the request is still sent with the ones already set.
        try {
            requestParams.put(new String(decodeKey((byte) (keyOffset & 0x7e), (byte) keyBytes[14], (byte) keyBytes[57])), userId);
            requestParams.put(new String(decodeKey((byte) keyBytes[57], (byte) keyBytes[9], (byte) keyBytes[20])), hx);
            // type is the only parameter here sent under a plain-text name.
            requestParams.put("type", type);
            requestParams.put(new String(decodeKey((byte) 24, (byte) keyBytes[57], (byte) keyBytes[41])), conversationId);
            requestParams.put(new String(decodeKey((byte) (keyOffset & 0x68), (byte) keyBytes[41], (byte) keyBytes[57])), lat);
            // The timestamp is taken once, at construction, not when the request actually goes
            // out.
            requestParams.put(new String(decodeKey((byte) (keyOffset & 0x6e), (byte) -keyBytes[15], (byte) keyBytes[61])), ChatDateUtils.currentDateTimeUtc());
            requestParams.put(new String(decodeKey((byte) keyBytes[44], (byte) -keyBytes[15], (byte) keyBytes[4])), lng);
            requestParams.put(new String(decodeKey((byte) (keyOffset >>> 2), (byte) keyBytes[44], (byte) keyBytes[41])), userId);
            requestParams.put(new String(decodeKey((byte) 39, (byte) keyBytes[20], (byte) keyBytes[41])), sessionId);
            requestParams.put(new String(decodeKey((byte) keyBytes[22], (byte) keyBytes[20], (byte) keyBytes[14])), emp);
            requestParams.put(new String(decodeKey((byte) keyBytes[12], (byte) keyBytes[9], (byte) keyBytes[4])), pid);
        } catch (Exception e) {
        }
        try {
            asyncHttpClient.post(ServerOverride.url(url), requestParams, new SendPzResponseHandler(this, callback));
        } catch (Exception e2) {
            // A failure to start the post is reported the same way as an HTTP failure in the
            // response handler.
            callback.onShow();
        }
    }

    // Rebuilds a string from the encoded byte table.
    private static String decodeKey(final byte offset, final short size, final byte start) {
        int pos = 0;
        // The table is read from index 55 - offset onward. The first byte is 115 - start, and the
        // length is size + 3.
        int index = 55 - offset;
        int value = 115 - start;
        int length = size + 3;
        byte[] data = keyBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = value + -last - 2;
        }
        while (true) {
            out[pos] = (byte) value;
            int current = pos;
            index++;
            pos++;
            if (current == last) {
                return new String(out, 0).intern();
            }
            // Each further byte subtracts the next table entry and another 2.
            value = value + -data[index] - 2;
        }
    }
}
