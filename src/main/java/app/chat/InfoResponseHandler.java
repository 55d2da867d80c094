/*
 * Handles the server reply carrying another user's info. The body is parsed as JSON. When it has a
 * key built from the table and an "info" array, each entry becomes an image URL that is cached and
 * placed in the fragment's list. The reply's value under that key is then compared with two other
 * built strings, but neither branch acts. Last, the album button is enabled whenever the fragment
 * holds any image URL, and failed requests are ignored.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.welvebex.welvebex.App;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;


class InfoResponseHandler extends AsyncHttpResponseHandler {

    InfoResponseHandler(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    private static final byte[] keyBytes = new byte[] { 60, 47, 105, 36, 13, -13 };
    private static int keySeed = 55;
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
        // check if the user info is fetched
        // if so update the image list of the object
        String getParams = new String(content);
        JSONObject jm;
        try {
            jm = new JSONObject(getParams);
                    if (jm != null) {
                        byte b = (byte) (keySeed & 1);
                        byte b1 = (byte) (b - 1);
                        byte b2 = (byte) (b1 | 59);
                        // This check gates all parsing: a reply without the built key changes
                        // nothing, yet it still reaches the album button check at the end.
                        if (jm.has(decodeKey(b, b1, b2).intern())) {
                            if (jm.has("info")) {
                                String info = jm.getString("info");
                                JSONArray infoArray = new JSONArray(info);
                                String subInfo = info.substring(1, info.length() - 1);
                                // Replaced only when "info" is present and every entry is read;
                                // other replies keep the old list.
                                List<String> parsedUrls = new ArrayList<String>();

                                for (int i = 0; i < infoArray.length(); i++) {
                                    // Each array entry is turned into a full image URL, and its
                                    // file is ensured in the app cache before the URL is listed.
                                    final String imageUrl = UrlHelper.buildImageUrl(infoArray.getString(i));
                                    App.getInstance().ensureCachedFiles(imageUrl);
                                    parsedUrls.add(imageUrl);
                                }
                                owner.imageUrls.clear();
                                owner.imageUrls.addAll(parsedUrls);

                            }
                            byte b3 = (byte) (keySeed & 1);
                            byte b4 = (byte) (b3 - 1);
                            byte b5 = (byte) (b4 | 59);
                            // Any exception thrown from here on comes after the image list was
                            // already replaced, so the new URLs stay in place.
                            String result = jm.getString(decodeKey(b3, b4, b5)
                                    .intern());

                            if (result.equals(decodeKey((byte) 0, (short) 1, (short) 1).intern())) {

                            } else if ((result)
                                    .equals(decodeKey((byte) 0, (short) 1, (short) 0).intern())) {

                            }

                        }
            }
        } catch (Exception e) {
            // Non-JSON bodies and missing or mistyped fields all end up here; the exception is
            // logged and not rethrown.
            Log.e("InfoResponseHandler", "Failed to read user info reply", e);
        }
        // Runs even after a logged parse error; the button is only ever enabled here.
        if (!owner.imageUrls.isEmpty()) {
            owner.albumButton.setEnabled(true);
        }
    }

    /**
     * HTTP or network failures leave the image list and the album button as they were.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] errorResponse, Throwable e) {

    }

    // builds an obfuscated string from the key table
    private static String decodeKey(byte b, short s, short s1) {
        // The arguments set the first character value (s1 + 48), the output length and the
        // starting table position. Each later character is the previous value minus the next table
        // byte plus seven.
        int value = s1 + 48;
        final byte[] kb = keyBytes;
        int pos = 0;
        // The length shrinks as s grows: s = 0 gives 3 and s = 1 gives 1. With s = 1 the loop
        // returns after one character and never reads the table. Any s of 2 or more gives a
        // negative size, and the array allocation throws.
        int length = 3 - s * 2;
        int index = 6 - b * 2;
        byte[] bs = new byte[length];
        int last = length - 1;
        if (kb == null) {
            int start = index;
            index++;
            value = start + -last + 7;
        }
        while (true) {
            bs[pos] = (byte) value;
            if (pos == last) {
                return new String(bs, 0);
            }
            pos++;
            byte step = kb[index];
            index++;
            value = value + -step + 7;
        }
    }
}
