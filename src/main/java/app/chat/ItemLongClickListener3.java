package app.chat;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener3 implements AdapterView.OnItemLongClickListener {
	final ContactSearchFragment owner;

	ItemLongClickListener3(final ContactSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}
}
