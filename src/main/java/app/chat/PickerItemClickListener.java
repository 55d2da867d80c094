package app.chat;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * A pick in MapFragment's filter dialog (age, gender, interest or country): searches the users
 * whose profile field (the tag) holds the picked entry's index.
 */
class PickerItemClickListener implements AdapterView.OnItemClickListener {
	final MapFragment fragment;
	private final String tag;
	private final Dialog dialog;

	PickerItemClickListener(MapFragment fragment, String tag, Dialog dialog) {
		this.fragment = fragment;
		this.tag = tag;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		fragment.requestUsers("AGE_GENDER_INT_COUNTRY", ApiRequest.SEARCH_ACTION, tag, String.valueOf(position), null,
				"http://www.www.com");
	}
}
