/*
 * Runs the contact search when the keyboard's search action fires. It uses the same digit
 * normalization, country-code prefix and length minimums as the search button.
 */
package app.chat;

import android.view.KeyEvent;
import android.widget.TextView;

class ContactSearchEditorActionListener implements TextView.OnEditorActionListener {

	final ContactSearchFragment fragment;

	ContactSearchEditorActionListener(ContactSearchFragment contactSearchFragment) {
		this.fragment = contactSearchFragment;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent) {
		boolean ret = false;
		// Action id 3 is the IME search action; any other action returns false, leaving it to the
		// default handling.
		if (actionId == 3) {
			if (NetworkUtils.toAsciiDigits(fragment.searchText)
					.matches("[0-9]+"))
				fragment.searchText = NetworkUtils
						.toAsciiDigits(fragment.searchText);
			if (fragment.searchText.matches("[0-9]+")) {
				fragment.searchText = fragment.searchText.replaceFirst(
						"^0+(?!$)", "");
				if (fragment.searchEdit.length() >= 5) {
					String countryCode = NetworkUtils
							.getCountryCode(fragment.contactManager
									.getCountryIso());
					fragment.searchText = new StringBuilder().append(countryCode)
							.append(fragment.searchText).toString();
					fragment.startSearch(fragment.searchText);
				}
			} else {
				fragment.searchText = NetworkUtils
						.replacePercent(fragment.searchText);
				if (fragment.searchEdit.length() >= 3)
					fragment.startSearch(fragment.searchText);
			}
			// The search action counts as handled even when the text is too short to search, so
			// the keyboard does not process it further.
			ret = true;
		}
		return ret;
	}
}
