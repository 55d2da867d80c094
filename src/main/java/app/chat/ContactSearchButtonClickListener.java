/*
 * Handles the contact search button. When the button is tagged "clear" it empties the query and
 * restores the search icon; otherwise it normalizes the fragment's search text and starts a search
 * when the field is long enough.
 */
package app.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.welvebex.welvebex.R;

class ContactSearchButtonClickListener implements View.OnClickListener {

	final ContactSearchFragment fragment;

	ContactSearchButtonClickListener(ContactSearchFragment contactSearchFragment) {
		fragment = contactSearchFragment;
	}

	@Override
	public void onClick(View view) {
		if ((view.getTag() != null)
				&& (view.getTag().toString().equals("clear"))) {
			fragment.searchEdit.setText("");
			fragment.searchButton.setTag("");
			Drawable resource = fragment.getResources().getDrawable(
					R.drawable.ic_action_search);
			fragment.searchButton.setImageDrawable(resource);
		} else {
			// Switches to the toAsciiDigits form only when that form is all digits, so mixed text
			// such as a name is left unchanged.
			if (NetworkUtils.toAsciiDigits(fragment.searchText).matches("[0-9]+"))
				fragment.searchText = NetworkUtils.toAsciiDigits(fragment.searchText);
			if (fragment.searchText.matches("[0-9]+")) {
				// Strips leading zeros but keeps one digit: "0071" becomes "71", and "000" becomes
				// "0".
				fragment.searchText = fragment.searchText.replaceFirst("^0+(?!$)", "");
				// The length check reads the edit field, not the trimmed text, so a number needs
				// five typed characters before the country code is prefixed and the search runs.
				if (fragment.searchEdit.length() >= 5) {
					String countryCode = NetworkUtils
							.getCountryCode(fragment.contactManager.getCountryIso());
					fragment.searchText = new StringBuilder().append(countryCode).append(
							fragment.searchText).toString();
					fragment.startSearch(fragment.searchText);
				}
			} else {
				// As in the keyboard search path, names pass through replacePercent.
				fragment.searchText = NetworkUtils.replacePercent(fragment.searchText);
				// Names need at least three characters in the field; shorter input starts no
				// search.
				if (fragment.searchEdit.length() >= 3)
					fragment.startSearch(fragment.searchText);
			}
		}
	}
}
