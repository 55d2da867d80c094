/*
 * Click handler for the FavoritesFragment search button. A view tagged clear empties the search
 * box. Any other click cancels a running search task and searches with the fragment's searchQuery.
 * Numeric queries lose their leading zeros and get the country code of the stored phone number
 * prepended; all other queries go through replacePercent.
 */
package app.chat;

import android.os.AsyncTask;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final FavoritesFragment fragment;

    SearchClickListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A view with no tag is treated as a search click.
        if (v.getTag() == null || !v.getTag().toString().equals("clear")) {
            if (fragment.searchTask != null && fragment.searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    fragment.searchTask.cancel(true);
                } catch (Exception e) {
                }
            }
            if (NetworkUtils.toAsciiDigits(fragment.searchQuery).matches("[0-9]+")) {
                fragment.searchQuery = NetworkUtils.toAsciiDigits(fragment.searchQuery);
            }
            if (fragment.searchQuery.matches("[0-9]+")) {
                // Strips leading zeros but keeps one when the query is all zeros: 00123 becomes
                // 123, and 000 becomes 0.
                fragment.searchQuery = fragment.searchQuery.replaceFirst("^0+(?!$)", "");
                // The length check is on the edit box content, not on the trimmed query; shorter
                // numeric input starts no search.
                if (fragment.searchEdit.length() >= 5) {
                    fragment.searchQuery = new StringBuilder(String.valueOf(NetworkUtils.getCountryCode(fragment.contactStore.getPhoneNumber()))).append(fragment.searchQuery).toString();
                    fragment.startSearch(fragment.searchQuery);
                    return;
                }
                return;
            }
            // Non-numeric input goes through replacePercent here, as in the editor action.
            fragment.searchQuery = NetworkUtils.replacePercent(fragment.searchQuery);
            // Non-numeric input needs at least three characters in the edit box before a search
            // starts.
            if (fragment.searchEdit.length() >= 3) {
                fragment.startSearch(fragment.searchQuery);
                return;
            }
            return;
        }
        fragment.searchEdit.setText("");
    }
}
