package app.chat;

import android.content.DialogInterface;

class ContactSearchShareYesListener implements android.content.DialogInterface.OnClickListener {
	final ContactSearchFragment owner;

	ContactSearchShareYesListener(final ContactSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.shareApp();

	}

}
