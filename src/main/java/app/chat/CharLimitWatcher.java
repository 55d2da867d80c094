/*
 * Keeps the remaining-characters counter of the check-in status field up to date, recomputing it
 * on every text change.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;

class CharLimitWatcher implements TextWatcher {

    CharLimitWatcher(CheckinStatusCallback callback) {
        this.owner = callback;
    }
    final CheckinStatusCallback owner;
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        // Remaining count against a limit of 160: 150 typed characters show 10, and text past the
        // limit shows a negative number such as -5.
        int count2 = 160 - s.length();
        owner.charCountView.setText(count2 + "");

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
