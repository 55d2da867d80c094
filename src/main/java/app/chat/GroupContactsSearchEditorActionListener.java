/*
 * Runs the group contacts search when the keyboard's search action fires. A query that is all
 * digits after toAsciiDigits is treated as a phone number: leading zeros are stripped and the
 * user's country code is prefixed once the search field holds at least 5 characters. Any other
 * query goes through replacePercent and is searched once the field holds at least 3.
 */
package app.chat;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class GroupContactsSearchEditorActionListener implements TextView.OnEditorActionListener {
    final GroupContactsFragment owner;

    GroupContactsSearchEditorActionListener(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String number = NetworkUtils.toAsciiDigits(owner.searchQuery);
            if (number.matches("[0-9]+")) {
                owner.searchQuery = NetworkUtils.toAsciiDigits(owner.searchQuery);
            }
            if (owner.searchQuery.matches("[0-9]+")) {
                // The lookahead keeps a lone final zero, e.g. "00712" becomes "712" and "000"
                // becomes "0".
                String replaceFirst = owner.searchQuery.replaceFirst("^0+(?!$)", "");
                owner.searchQuery = replaceFirst;
                // The length check reads the edit field, not the stripped query, so zeros removed
                // above still count toward the 5.
                if (owner.searchEdit.length() >= 5) {
                    String str = NetworkUtils.getCountryCode(
                            owner.userSession.getPhoneNumber());
                    owner.searchQuery = str + owner.searchQuery;
                    owner.startSearch(owner.searchQuery);
                }
            } else {

                owner.searchQuery = NetworkUtils.replacePercent(owner.searchQuery);
                if (owner.searchEdit.length() >= 3) {
                    owner.startSearch(owner.searchQuery);
                }
            }
            // Any search action counts as handled, even when the query is too short to start a
            // search; other actions return false.
            handled = true;
        }
        return handled;
    }
}
