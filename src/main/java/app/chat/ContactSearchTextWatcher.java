/*
 * Reacts to each edit of the contact search field. It resets the search button to its search icon
 * and stores the trimmed text. When the text is empty it restores the full contact list; otherwise
 * it queries the local database by phone digits or by name. Only afterTextChanged does any work.
 */
package app.chat;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.welvebex.welvebex.R;

class ContactSearchTextWatcher implements TextWatcher {

	final ContactSearchFragment fragment;

	ContactSearchTextWatcher(ContactSearchFragment contactSearchFragment) {
		fragment = contactSearchFragment;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		Drawable resource = fragment.getResources().getDrawable(
				R.drawable.ic_action_search);
		fragment.searchButton.setImageDrawable(resource);
		// Clearing the tag means the next button press searches instead of clearing.
		fragment.searchButton.setTag("");
		fragment.searchText = fragment.searchEdit.getText().toString().trim();
		if (fragment.searchText.equals("")) {
			fragment.searchMode = false;
			// With cached contacts, a fresh adapter over the full list replaces any search
			// adapter, and sections show again.
			if (!fragment.contactsById.isEmpty()) {
				ContactSearchFragment.contactAdapter = new ChatListAdapter(fragment.getActivity(),
						R.layout.friends_contact_item, fragment.contacts, false, true);
				ContactSearchFragment.contactAdapter.setHideSections(false);
				ContactSearchFragment.listView.setInSearchMode(false);
				ContactSearchFragment.listView.setAdapter(ContactSearchFragment.contactAdapter);
			} else {
				// Any exception from clearing or refreshing, such as a null adapter, is swallowed
				// so the empty view is still shown.
				try {
					ContactSearchFragment.contactAdapter.clear();
					fragment.refreshList();
				} catch (Exception e) {
				}
				fragment.emptyView.setVisibility(View.VISIBLE);
			}

		} else {
			if (fragment.searchText.matches("[0-9]+")) {
				// Local queries run only for short input: up to five digits here, or up to three
				// characters for names below. Longer text waits for an explicit search from the
				// button or keyboard.
				if (fragment.searchText.length() <= 5) {
					Cursor cursor = fragment.database.queryByPhone(fragment.searchText);
					if (cursor.getCount() != 0)
						fragment.onSearchResult(true, cursor);
					else
						fragment.onSearchResult(false, cursor);
					// The cursor is closed right after onSearchResult returns, so that call must
					// finish reading it first.
					cursor.close();
					if ((fragment.searchMode) && (fragment.emptyView != null))
						fragment.emptyView.setVisibility(View.GONE);
				}
			} else {
				if (fragment.searchText.length() <= 3) {
					Cursor cursor = fragment.database.queryByName(fragment.searchText);
					if (cursor.getCount() != 0)
						fragment.onSearchResult(true, cursor);
					else
						fragment.onSearchResult(false, cursor);
					cursor.close();
					if ((fragment.searchMode) && (fragment.emptyView != null))
						fragment.emptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSeq, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSeq, int start, int before,
			int count) {
	}
}
