package app.chat;

import android.content.DialogInterface;

class ShareClickListener2 implements android.content.DialogInterface.OnClickListener {
	final ContactSearchFragment owner;

	ShareClickListener2(final ContactSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.shareApp();

	}

}
