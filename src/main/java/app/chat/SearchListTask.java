/*
 * Runs a contact search. execute() passes the query through doInBackground, which only records
 * whether it is non-empty. onPostExecute then classifies the query on the UI thread and fires
 * ApiRequest with a SearchCallback. The package-private fields are the state that SearchCallback
 * reads and rewrites: the views, the adapter, the result lists, the dialog, hasText and lock.
 */
package app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welvebex.contact.view.ChatTabListView;

import java.util.ArrayList;
import java.util.List;

public class SearchListTask extends AsyncTask<String, Void, String> {
    private static final byte[] keyBytes;
    private static int keyOffset;
    /**
     * This is written on the background thread in doInBackground and read by SearchCallback inside
     * synchronized(lock).
     */
    boolean hasText;
    UserPrefs session;
    ChatListAdapter contactAdapter;
    Object lock;
    String tag;
    ProgressBar progressBar;
    Context context;
    LinearLayout layout;
    List<ListItem> results;
    ArrayList<String> resultIds;
    ChatTabListView listView;
    Dialog dialog;
    MessageSyncCallback resultListener;

    static {
        keyBytes = new byte[]{99, -72, 73, 72, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 63, -35, 2, 36, -35, 6, -19, 52, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 63, -35, 2, 36, -35, 6, -18, -11, 9, 55};
        keyOffset = 164;
    }

    public SearchListTask(Dialog dialog, ChatTabListView messageListView, LinearLayout toggle,
              Context context, ProgressBar progressBar, MessageSyncCallback resultLsn) {
        lock = new Object();
        tag = "SearchListTask";
        results = new ArrayList<ListItem>();
        resultIds = new ArrayList<String>();
        this.listView = messageListView;
        this.layout = toggle;
        this.context = context;
        this.progressBar = progressBar;
        this.resultListener = resultLsn;
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground(String... searchStrings) {
        String query = searchStrings[0];
        // searchStrings[0] must be non-null. An empty query gives false, which makes
        // SearchCallback skip updating the list.
        hasText = query.length() > 0;
        return query;
    }

    @Override
    protected void onPostExecute(String query) {
        startSearch(query);
    }

    protected void startSearch(String query) {
        session = new UserPrefs(context);

        Location location = ActivityTracker.getLastLocation();
        // Without a known location, 1.0 and 1.0 are sent as the coordinates.
        double latitude = 1.0,
                longitude = 1.0;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        String search_key = null;
        String searchType = "SEARCH_BY_NAME";
        byte zero = (byte) (keyBytes[5] - 1);
        String searchTypeParam = decodeKey(43, zero, zero).intern();

        // For example, "0612345678" is sent raw as a number search and "12345" (only 5 digits) is
        // not. "anna" is URI-encoded and then Base64-encoded. "ab" leaves search_key null under
        // the name search type.
        if (query.matches("[0-9]+") && query.length() > 5) {
            search_key = query;
            searchType = "SEARCH_BY_NUMBER";
            searchTypeParam = decodeKey((byte) (keyOffset >>> 2), (byte) (keyBytes[5] - 1), keyBytes[5]).intern();
        } else if (query.length() > 2) {
            try {
                // URI encoding comes before Base64 so that SearchCallback's Base64 decode followed
                // by Uri.decode reverses it.
                search_key = Uri.encode(query);
            } catch (Exception e) {
            }
            search_key = AppUtils.base64Encode(search_key);
        }
        progressBar.setVisibility(View.VISIBLE);
        byte one = keyBytes[5];
        final String key = decodeKey((byte) (keyBytes[5] - 1), one, (byte) (one - 1)).intern();
        // The ApiRequest constructor starts the request, and SearchCallback(this) later writes its
        // results back into this task's fields.
        new ApiRequest(searchType, String.valueOf(latitude), String.valueOf(longitude), search_key, key, session.getTableKeyA(), searchTypeParam, new SearchCallback(this));
    }

    public void showSearchDialog(int title, int message, Boolean cancelable) {
        // Shows the dialog passed to the constructor only when it is not already visible, then
        // hides the keyboard.
        if (!dialog.isShowing()) {
            dialog.show();
            hideKeyboard();
        }
    }

    public void hideKeyboard() {
        // context must be an Activity, or the cast throws ClassCastException. The keyboard is
        // hidden only when the focused view is an EditText.
        if (((Activity) context).getCurrentFocus() != null && ((Activity) context).getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
        }
    }

    // Rebuilds a string from the encoded byte table.
    private static String decodeKey(int size, short start, short offset) {
        byte[] data = keyBytes;
        // The output length is size + 1. The first byte is 104 - start * 55, and the table is read
        // from index 44 - offset * 41 onward.
        int length = size + 1;
        int index = 44 - offset * 41;
        int value = 104 - start * 55;
        int pos = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = last + -index + 1;
        }
        while (true) {
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                return new String(out, 0);
            }
            byte step = data[index];
            pos++;
            // Each further byte subtracts the next table entry and adds 1.
            value = value + -step + 1;
        }
    }
}
