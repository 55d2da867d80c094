package app.chat;

import android.content.DialogInterface;

class CancelClickListener3 implements android.content.DialogInterface.OnClickListener {
	final ContactSearchFragment owner;

	CancelClickListener3(final ContactSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
