/*
 * After each edit to FavoritesFragment's search box, resets the search button and reruns the local
 * search. An empty query ends search mode and restores the full contacts list, or clears the
 * adapter and shows the empty view when there are no contacts. All-digit queries of up to 5
 * characters search by phone, other queries of up to 3 characters search by name, and longer
 * queries change nothing here.
 */
package app.chat;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher
{
	final FavoritesFragment owner;

	SearchTextWatcher(FavoritesFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		Drawable drawable = owner.getResources().getDrawable(com.welvebex.welvebex.R.drawable.ic_action_search);
		owner.searchButton.setImageDrawable(drawable);
		owner.searchButton.setTag("");
		// Trimmed, so a query of only spaces counts as empty.
		owner.searchQuery = owner.searchEdit.getText().toString().trim();
		if (owner.searchQuery.equals(""))
		{
			owner.inSearch = false;
			if (!owner.contacts.isEmpty())
			{
				owner.adapter = new ChatListAdapter(owner.getActivity(), com.welvebex.welvebex.R.layout.friends_contact_item, owner.contacts, false, true);
				owner.adapter.setHideSections(false);
				owner.listView.setInSearchMode(false);
				owner.listView.setAdapter(owner.adapter);
			}
			else
			{
				try
				{
					// A null adapter or a failing refresh is ignored; the empty view is shown
					// either way.
					owner.adapter.clear();
					owner.refreshList();
				}
				catch (Exception exception) { }
				owner.emptyView.setVisibility(0);
			}
		}
		else if (owner.searchQuery.matches("[0-9]+"))
		{
			if (owner.searchQuery.length() <= 5)
			{
				Cursor cursor = owner.database.searchFriendsByPhone(owner.searchQuery);
				if (cursor.getCount() != 0)
				{
					// showSearchResults reads the cursor; it is closed below in both branches.
					owner.showSearchResults(true, cursor);
				}
				else
				{
					owner.showSearchResults(false, cursor);
				}
				cursor.close();
				// The empty view is hidden only when a search is showing.
				if (owner.inSearch && owner.emptyView != null)
				{
					owner.emptyView.setVisibility(8);
				}
			}
		}
		else if (owner.searchQuery.length() <= 3)
		{
			Cursor cursor = owner.database.searchFriendsByName(owner.searchQuery);
			if (cursor.getCount() != 0)
			{
				owner.showSearchResults(true, cursor);
			}
			else
			{
				owner.showSearchResults(false, cursor);
			}
			cursor.close();
			if (owner.inSearch && owner.emptyView != null)
			{
				owner.emptyView.setVisibility(8);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count)
	{
	}
}
