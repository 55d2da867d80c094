/*
 * Runs a contact search when the keyboard reports action id 3, the platform's search action. A
 * numeric query has its leading zeros stripped and the session's country code prepended, and it is
 * filtered only when the field holds at least 5 characters. Any other query passes through
 * replacePercent and needs at least 3 characters.
 */
package app.chat;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final FriendsContactFragment fragment;

    EditorActionListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView target, int actionid, KeyEvent event) {
        boolean handled = false;
        if (actionid == 3) {
            // The ASCII-digit conversion is kept only when the whole converted query is digits;
            // otherwise the query keeps its original characters.
            if (NetworkUtils.toAsciiDigits(fragment.query).matches("[0-9]+")) {
                fragment.query = NetworkUtils.toAsciiDigits(fragment.query);
            }
            if (fragment.query.matches("[0-9]+")) {
                // The lookahead keeps a lone zero: "007" becomes "7", and "000" becomes "0".
                fragment.query = fragment.query.replaceFirst("^0+(?!$)", "");
                // The threshold is measured on the raw field text, not the stripped query, so
                // "00123" still counts as 5 characters.
                if (fragment.searchEdit.length() >= 5) {
                    String prefix = NetworkUtils.getCountryCode(fragment.session.getCountry());
                    fragment.query = prefix + fragment.query;

                    fragment.startFilter(fragment.query);
                }

            } else {
                fragment.query = NetworkUtils.replacePercent(fragment.query);
                if (fragment.searchEdit.length() >= 3) {
                    fragment.startFilter(fragment.query);
                }

            }
            // The search action is reported as handled even when the length check skipped
            // filtering.
            handled = true;
        }

        return handled;
    }
}
