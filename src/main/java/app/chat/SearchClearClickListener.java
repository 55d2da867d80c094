/*
 * Click handler for the search button, which clears or searches depending on its tag. Tagged
 * "clear", it empties the search field, blanks the tag and restores the search icon, so the next
 * click searches. Otherwise it cancels any unfinished search task and starts a new one from the
 * fragment's searchQuery, following the same rules as the keyboard search action.
 */
package app.chat;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.welvebex.welvebex.R;

class SearchClearClickListener implements View.OnClickListener {
    final GroupContactsFragment owner;

    SearchClearClickListener(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        // A null tag, or any tag other than "clear" (including the empty tag set here), takes the
        // search path.
        if (v.getTag() != null && v.getTag().toString().equals("clear")) {
            owner.searchEdit.setText("");
            owner.searchButton.setTag("");
            Drawable drawable = owner.getResources().getDrawable(
                    R.drawable.ic_action_search);
            owner.searchButton.setImageDrawable(drawable);
        } else {
            // Only a task that exists and hasn't finished is cancelled, with interruption allowed;
            // any exception from cancel is ignored so the click still reaches the query handling.
            if (owner.searchTask != null
                    && owner.searchTask
                    .getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    owner.searchTask.cancel(true);
                } catch (Exception e) {
                }
            }
            // Same handling as the editor action: ASCII digits, leading zeros stripped, the country
            // code prefixed, and the same 5/3 length thresholds.
            if (NetworkUtils.toAsciiDigits(owner.searchQuery).matches("[0-9]+")) {
                owner.searchQuery = NetworkUtils.toAsciiDigits(owner.searchQuery);
            }
            if (owner.searchQuery.matches("[0-9]+")) {
                owner.searchQuery = owner.searchQuery.replaceFirst("^0+(?!$)", "");
                // The 5-character minimum is measured on the field text, so leading zeros stripped
                // just above still count.
                if (owner.searchEdit.length() >= 5) {
                    owner.searchQuery = NetworkUtils.getCountryCode(
                            owner.userSession.getPhoneNumber()) + owner.searchQuery;
                    owner.startSearch(owner.searchQuery);
                }
            } else {
                owner.searchQuery = NetworkUtils.replacePercent(owner.searchQuery);
                if (owner.searchEdit.length() >= 3) {
                    owner.startSearch(owner.searchQuery);
                }
            }
        }
    }
}
