/*
 * Updates the contact list on every edit of the search field. Each change resets the button to the
 * search icon and stores the trimmed text as the fragment's query. An empty query leaves search
 * mode and restores the full contact list, or shows the empty view when there are no contacts.
 * Otherwise it runs a local database lookup by number or by name and passes the cursor to the
 * fragment's result display.
 */
package app.chat;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;

import com.welvebex.welvebex.R;

// Search text watcher
class FriendsSearchTextWatcher implements android.text.TextWatcher {
    final FriendsContactFragment fragment;

    FriendsSearchTextWatcher(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence param1, int param2, int param3, int param4) {
        // No-op
    }

    @Override
    public void afterTextChanged(Editable param1) {
        Drawable drawable = fragment.getResources().getDrawable(R.drawable.ic_action_search);
        fragment.searchButton.setImageDrawable(drawable);
        fragment.searchButton.setTag("");
        // Because the text is trimmed, input made only of spaces counts as empty and takes the
        // reset branch.
        fragment.query = fragment.searchEdit.getText().toString().trim();
        if (fragment.query.equals("")) {
            fragment.isSearching = false;
            if (!fragment.contacts.isEmpty()) {
                // Recreate adapter with the full contact list
                fragment.adapter = new ChatListAdapter(fragment.getActivity(), R.layout.friends_contact_item, fragment.contacts, false, false);
                fragment.adapter.setHideSections(false);
                fragment.listView.setInSearchMode(false);
                fragment.listView.setAdapter(fragment.adapter);
            } else {
                try {
                    fragment.adapter.clear();
                    fragment.refreshAdapter();
                } catch (Exception ex) {
                    // Ignore
                }
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
            // The adapter is refreshed on both sides of the empty-contacts check before returning.
            fragment.refreshAdapter();
            return;
        }
        if (fragment.query.matches("[0-9]+")) {
            // Only 1 to 5 digits are looked up here: "12345" is queried, while "123456" returns
            // without a lookup.
            if (fragment.query.length() > 5)
                return;
            Cursor cursor = fragment.database.queryByNumber(fragment.query);
            if (cursor.getCount() != 0) {
                // Both outcomes pass the cursor along, so showSearchResults must finish with it
                // before it is closed just below.
                fragment.showSearchResults(true, cursor);
            } else {
                fragment.showSearchResults(false, cursor);
            }
            cursor.close();
            // The empty view is hidden only while the fragment is in search mode after the results
            // are shown.
            if (fragment.isSearching && fragment.emptyView != null) {
                fragment.emptyView.setVisibility(View.GONE);
            }
        } else {
            // Name lookups run only for 1 to 3 characters: "abc" is queried, while "abcd" returns
            // without a lookup.
            if (fragment.query.length() > 3)
                return;
            Cursor cursor = fragment.database.queryByName(fragment.query);
            if (cursor.getCount() != 0) {
                fragment.showSearchResults(true, cursor);
            } else {
                fragment.showSearchResults(false, cursor);
            }
            cursor.close();
            if (fragment.isSearching && fragment.emptyView != null) {
                fragment.emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // no-op
    }
}
