package app.chat;

import android.view.View;
import android.widget.AdapterView;

class ContactSearchLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactSearchFragment owner;

	ContactSearchLongClickListener(final ContactSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}
}
