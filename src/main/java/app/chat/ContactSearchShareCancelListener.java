package app.chat;

import android.content.DialogInterface;

class ContactSearchShareCancelListener implements android.content.DialogInterface.OnClickListener {
	final ContactSearchFragment owner;

	ContactSearchShareCancelListener(final ContactSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
