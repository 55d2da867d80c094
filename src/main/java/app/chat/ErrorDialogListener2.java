package app.chat;

import android.content.DialogInterface;

class ErrorDialogListener2 implements android.content.DialogInterface.OnClickListener {
	final ContactSearchCallback owner;

	ErrorDialogListener2(final ContactSearchCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
