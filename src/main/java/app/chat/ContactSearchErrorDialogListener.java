package app.chat;

import android.content.DialogInterface;

class ContactSearchErrorDialogListener implements android.content.DialogInterface.OnClickListener {
	final ContactSearchCallback owner;

	ContactSearchErrorDialogListener(final ContactSearchCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
