/*
 * Handles taps on the search button, which has two roles depending on its tag. A "clear" tag
 * empties the field and restores the search icon. Any other tag runs the same query normalisation
 * as the keyboard search action, then filters once the field is long enough.
 */
package app.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.welvebex.welvebex.R;

// Search click listener
class FriendsSearchClickListener implements View.OnClickListener {
    final FriendsContactFragment fragment;

    FriendsSearchClickListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        // Setting the text to "" also fires the search text watcher, which handles the empty query
        // by leaving search mode and restoring the full list.
        if (arg0.getTag() != null && arg0.getTag().toString().equals("clear")) {
            fragment.searchEdit.setText("");
            fragment.searchButton.setTag("");
            Drawable drawable = fragment.getResources()
                    .getDrawable(R.drawable.ic_action_search);
            fragment.searchButton.setImageDrawable(drawable);
        } else {
            // The converted digits replace the query only when the result is all digits, so mixed
            // input keeps its original form for the name path.
            if (NetworkUtils.toAsciiDigits(fragment.query).matches("[0-9]+")) {
                fragment.query = NetworkUtils.toAsciiDigits(fragment.query);
            }
            if (fragment.query.matches("[0-9]+")) {
                // Leading zeros are stripped but a single "0" is kept; the 5-character check that
                // follows still counts the field text before stripping.
                fragment.query = fragment.query.replaceFirst("^0+(?!$)", "");
                if (fragment.searchEdit.length() >= 5) {
                    String code = NetworkUtils.getCountryCode(fragment.session.getCountry());
                    fragment.query = code + fragment.query;

                    fragment.startFilter(fragment.query);
                }
                
            } else {
                // As in the IME action, non-numeric queries pass through replacePercent before
                // filtering.
                fragment.query = NetworkUtils.replacePercent(fragment.query);
                if (fragment.searchEdit.length() >= 3) {
                    fragment.startFilter(fragment.query);
                }
            }
        }
    }
}
