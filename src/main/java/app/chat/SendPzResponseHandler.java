package app.chat;

import com.loopj.android.http.AsyncHttpResponseHandler;


import org.apache.http.Header;
import org.json.JSONObject;

/**
 * onSuccess handles a response body; onFailure handles failure.
 */
class SendPzResponseHandler extends AsyncHttpResponseHandler {
    private static final byte[] keyBytes;
    private static int keyOffset;
    final SendPzRequest outer;
    private final ShowHideCallback callback;

    static {
        keyBytes = new byte[]{44, -128, -121, 95, 13, -13};
        keyOffset = 4;
    }

    SendPzResponseHandler(final SendPzRequest outer, final ShowHideCallback callback) {
        super();
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
        // The body is decoded with the platform default charset.
        final String s = new String(responseBody);
        try {
            final JSONObject jsonObject = new JSONObject(s);
            if (jsonObject != null) {
                // If the reply lacks the expected key, neither onHide nor onShow is called.
                if (jsonObject.has(decodeKey((byte) (keyOffset - 3), (byte) -(keyOffset - 3), (byte) -(-(keyOffset - 3))).intern())) {
                    String value = jsonObject.getString(decodeKey((byte) (keyOffset - 3), (byte) -(keyOffset - 3), (byte) -(-(keyOffset - 3))).intern());
                    byte start = (byte) (keyOffset - 4);
                    byte offset = (byte) (start + 1);
                    // Only an exact match calls onHide; any other value calls onShow.
                    if (value.equals(decodeKey(start, offset, (byte) (offset - 1)).intern())) {
                        this.callback.onHide();
                    } else {
                        this.callback.onShow();
                    }
                }
            }
        } catch (Exception ex) {
            // Unparseable JSON, or a non-string value, is reported as onShow.
            this.callback.onShow();
        }
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        // Every failure maps to onShow, whatever the status code or cause.
        this.callback.onShow();
    }

    // Rebuilds a string from the encoded byte table.
    private static String decodeKey(final short start, final byte offset, final byte size) {
        // Produces size * 2 + 1 bytes. Each byte after the first is the previous one minus the
        // next table entry plus 7.
        byte[] data = keyBytes;
        int value = start * 58 + 49;
        int length = size * 2 + 1;
        int pos = -1;
        int index = offset + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = index + -last + 7;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                return new String(out, 0);
            }
            value = value + -data[index] + 7;
        }
    }
}
