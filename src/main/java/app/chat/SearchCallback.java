/*
 * Takes the reply to the search request started by SearchListTask and fills that task's shared
 * fields: the result list, adapter, list view and progress bar. onStatus handles a reply that
 * carries only a status. Zero passes control to the result listener; any other value shows one
 * placeholder "no match" entry. onResult either opens the limit dialog or turns each JSON user
 * into a ChatGroup. It then installs a new adapter under the task's lock, and only when the query
 * was non-empty. JSON keys and image URL parts are rebuilt at run time by decodeKey.
 */
package app.chat;

import android.net.Uri;
import android.view.View;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

class SearchCallback implements JsonSyncCallback {
    private static final byte[] keyBytes;
    private static int keyOffset;
    final SearchListTask outer;

    static {
        // decodeKey reads this table both for its arguments and for its step values, so changing
        // any entry changes every string built from it.
        keyBytes = new byte[]{112, 80, -2, 7, 57, 0, 15, -13, 4, -3, -2, -51, 40, -4, 13, -13, 2, -14, 4, -4, 48, -17, 17, -4, -16, 11, -11, -7, -41, -7, -8, 6, 1, -15, 10, -10, 10, -2, -6, 1, -59, -13, -2, 73, -27, 11, -9, 6, -2, -14, 3, -9, 17, -72, 51, 10, -4, -64, 73, -27, 11, -9, -58, 21, -25, 22, -4, 13, -6, 0, -5, -11, 1, 2, -8, -26, -1, -21, 17, -1, -4, -8, 4, -14};
        keyOffset = 205;
    }

    SearchCallback(final SearchListTask outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onStatus(final int visibility) {
        this.outer.progressBar.setVisibility(View.GONE);
        // Status 0 only notifies the listener and leaves the list and adapter as they were.
        if (visibility == 0) {
            this.outer.resultListener.onComplete();
        } else {
            if (this.outer.layout != null) {
                this.outer.layout.setVisibility(View.GONE);
            }
            this.outer.results.clear();
            // The placeholder carries the no_match text as both its first and second fields.
            this.outer.results.add(new ChatGroup(this.outer.context.getResources().getString(R.string.no_match), this.outer.context.getResources().getString(R.string.no_match), new String(decodeKey(keyBytes[34], keyBytes[12], (byte) -keyBytes[53])), false, 0, "", null, "", "", "", "", 0.0, 0.0, true));
            // Unlike onResult, this adapter gets true as its fourth argument, and the listener is
            // told there is exactly 1 result.
            this.outer.contactAdapter = new ChatListAdapter(this.outer.context, R.layout.friends_contact_item, this.outer.results, true, false);
            this.outer.contactAdapter.setCompact(true);
            this.outer.listView.setInSearchMode(true);
            this.outer.listView.setAdapter(this.outer.contactAdapter);
            this.outer.listView.setVisibility(View.VISIBLE);
            this.outer.resultListener.onResult(this.outer.contactAdapter, this.outer.results, 1);
        }
    }

    @Override
    public void onResult(final JSONArray array, final Integer limitFlag, final Integer resultFlag) {
        this.outer.results.clear();
        this.outer.resultIds.clear();
        // Both lists have already been cleared, so old results are gone even though the array is
        // never read on this path.
        if (limitFlag == 1) {
            this.outer.showSearchDialog(R.string.limit_reached, R.string.limit_reached_message, true);
            this.outer.progressBar.setVisibility(View.GONE);
            return;
        } else {
            for (int i = 0; i < array.length(); ++i) {
                // A missing or mistyped key in one element throws JSONException and skips only
                // that element; the rest are still added.
                try {
                    final String userId = array.getJSONObject(i).getString("qbid");
                    final String encodedDetail = array.getJSONObject(i).getString(decodeKey((byte) (keyOffset & 0x17F), (byte) 32, (byte) -keyBytes[53]));
                    final String encodedName = array.getJSONObject(i).getString(decodeKey((byte) -keyBytes[53], (byte) 33, (byte) -keyBytes[64]));
                    final double lat = array.getJSONObject(i).getDouble("lat");
                    final double lng = array.getJSONObject(i).getDouble("long");
                    // Name and detail arrive Base64-encoded over URI-encoded text, which is the
                    // reverse of SearchListTask's encoding. If URI decoding fails, the
                    // Base64-decoded text is kept.
                    String detail = AppUtils.base64Decode(encodedDetail);
                    String displayName = AppUtils.base64Decode(encodedName);
                    try {
                        detail = Uri.decode(detail);
                        displayName = Uri.decode(displayName);
                    } catch (Exception ex) {
                    }
                    boolean onlineBool;
                    if (!MainActivity.getInstance().onlineUsers.isEmpty()) {
                        // The null check is needed because unboxing a missing Boolean would throw.
                        // An absent user or an empty map counts as offline.
                        if (MainActivity.getInstance().onlineUsers.get(userId) != null) {
                            onlineBool = MainActivity.getInstance().onlineUsers.get(userId);
                        } else {
                            onlineBool = false;
                        }
                    } else {
                        onlineBool = false;
                    }
                    // The image path is a decoded prefix, then the user id, then a decoded suffix;
                    // a second decoded prefix is then put in front of all of it.
                    String imagePath = decodeKey((byte) -keyBytes[64], (byte) (-keyBytes[64] | 0x6), (byte) -keyBytes[24]) + userId + decodeKey(keyBytes[5], (byte) (keyBytes[5] | 0x18), keyBytes[5]);
                    imagePath = decodeKey((byte) 66, keyBytes[5], (byte) (keyBytes[5] | 0x20)) + imagePath;
                    this.outer.results.add(new ChatGroup(displayName, userId, userId, onlineBool, 0, "", imagePath, "", "", detail, "", lat, lng, false));
                } catch (JSONException ex) {
                    continue;
                }
            }
            // lock and hasText are shared with SearchListTask. When the query was empty, results
            // are built but never attached to the view.
            synchronized (this.outer.lock) {
                if (this.outer.hasText) {
                    if (this.outer.layout != null) {
                        this.outer.layout.setVisibility(View.GONE);
                    }
                    this.outer.contactAdapter = new ChatListAdapter(this.outer.context, R.layout.friends_contact_item, this.outer.results, false, false);
                    this.outer.contactAdapter.setCompact(true);
                    this.outer.listView.setInSearchMode(true);
                    // The listener receives the adapter before the list view starts using it.
                    this.outer.resultListener.onResult(this.outer.contactAdapter, this.outer.results, resultFlag);
                    this.outer.listView.setAdapter(this.outer.contactAdapter);
                    this.outer.listView.setVisibility(View.VISIBLE);
                    this.outer.progressBar.setVisibility(View.GONE);
                    this.outer.hideKeyboard();
                }
            }
            // Runs on every non-limit path, so the spinner is hidden even when hasText is false.
            this.outer.progressBar.setVisibility(View.GONE);
        }
    }

    // Rebuilds a string from the encoded byte table.
    private static String decodeKey(final byte start, final byte size, final int offset) {
        int pos = 0;
        byte[] data = keyBytes;
        // The output length is 41 - size; for example, size 32 yields 9 bytes. The first byte is
        // start + 38.
        int index = offset + 4;
        int length = 41 - size;
        int value = start + 38;
        byte[] out = new byte[length];
        if (data == null) {
            value = length + index++ + 2;
        }
        while (true) {
            int current = pos;
            pos++;
            out[current] = (byte) value;
            if (pos == length) {
                return new String(out, 0).intern();
            }
            byte step = data[index];
            index++;
            // Each further byte adds the next table entry from offset + 4 onward, plus 2. The cast
            // to byte lets values wrap.
            value = value + step + 2;
        }
    }
}
