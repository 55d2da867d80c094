/*
 * Handles the HTTP response for a ChatProfileView. The body is parsed as JSON; when a required key
 * is present and an "info" entry holds a JSON array string, albumUrls is rebuilt from it, and each
 * built link is cached through App before it is added. After parsing, the album button is enabled
 * when albumUrls holds at least one entry.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.ChatProfileView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatProfileJsonHandler extends AsyncHttpResponseHandler {
    final ChatProfileView owner;

    public ChatProfileJsonHandler(final ChatProfileView owner) {
        this.owner = owner;
    }

    private static int seed = 115;

    private static final byte[] keyBytes = new byte[] {28, 31, 100, -87, 13, -13};

    // Decodes an obfuscated string from keyBytes.
    private static String decode(int index, byte halfLength, byte base) {
        // The output holds halfLength * 2 + 1 bytes, and table reads start at index + 5 because
        // position is bumped before each read.
        int length = halfLength * 2 + 1;
        int position = index + 4;
        int value = 107 - base;
        int count = 0;
        byte[] table = keyBytes;
        byte[] out = new byte[length];
        if (table == null) {
            value = length + -value + 7;
        }
        while (true) {
            int current = count;
            position++;
            count++;
            out[current] = (byte) value;
            if (count == length) {
                return new String(out, 0);
            }
            // Each later byte is the previous value minus the next table entry plus 7.
            value = value + -table[position] + 7;
        }
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
        // The body is turned into text with the platform default charset.
        String response = new String(responseBody);
        try {
            final JSONObject root = new JSONObject(response);
            if (root != null && root.has(decode(-1, (byte) 1, (byte) 0).intern())) {
                if (root.has("info")) {
                    final String imagesResult = root.getString("info");
                    final JSONArray imagesArray = new JSONArray(imagesResult);
                    final String profileJsonString = imagesResult.substring(1, imagesResult.length() - 1);
                    // Cleared before the loop, so the list holds only links from this response; a
                    // parse failure before this line keeps the earlier links.
                    this.owner.albumUrls.clear();
                    for (int i = 0; i < imagesArray.length(); i++) {
                        // Each raw array entry becomes a full link through UrlHelper, and that
                        // link is both cached and stored.
                        final String link = UrlHelper.buildImageUrl(imagesArray.getString(i));
                        App.getInstance().ensureCachedFiles(link);
                        this.owner.albumUrls.add(link);
                    }
                }
                final String questionResult = root.getString(decode(-1, (byte) 1, (byte) 0).intern());
                if (questionResult.equals(decode((byte) (5 & seed), (byte) ((5 & seed) - 1), (byte) ((5 & seed) - 1 | 58)).intern())) {
                } else if (questionResult.equals(decode((byte) (5 & seed), (byte) ((5 & seed) - 1), (byte) ((5 & seed) - 1 | 59)).intern())) {
                }

            }
        } catch (final Exception e) {
        }
        // Runs outside the try, so even a malformed response enables the button when albumUrls
        // still holds links from an earlier response.
        if (!this.owner.albumUrls.isEmpty()) {
            this.owner.albumButton.setEnabled(true);
        }
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse, final Throwable e) {
    }

}
