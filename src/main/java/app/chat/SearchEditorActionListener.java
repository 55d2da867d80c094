/*
 * Keyboard action handler for the same search box. When the IME search action fires, it applies
 * the same query normalisation and length thresholds as SearchClickListener, but it does not
 * cancel a running search task first.
 */
package app.chat;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final FavoritesFragment fragment;

    SearchEditorActionListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 3 is EditorInfo.IME_ACTION_SEARCH; other actions return false so default handling
        // continues.
        if (actionId != 3) {
            return false;
        }
        if (NetworkUtils.toAsciiDigits(fragment.searchQuery).matches("[0-9]+")) {
            fragment.searchQuery = NetworkUtils.toAsciiDigits(fragment.searchQuery);
        }
        if (fragment.searchQuery.matches("[0-9]+")) {
            fragment.searchQuery = fragment.searchQuery.replaceFirst("^0+(?!$)", "");
            if (fragment.searchEdit.length() >= 5) {
                fragment.searchQuery = new StringBuilder(String.valueOf(NetworkUtils.getCountryCode(fragment.contactStore.getPhoneNumber()))).append(fragment.searchQuery).toString();
                fragment.startSearch(fragment.searchQuery);
            }
        } else {
            fragment.searchQuery = NetworkUtils.replacePercent(fragment.searchQuery);
            if (fragment.searchEdit.length() >= 3) {
                fragment.startSearch(fragment.searchQuery);
            }
        }
        // Returns true even when the query was too short to start a search, so the action is
        // always consumed.
        return true;
    }
}
