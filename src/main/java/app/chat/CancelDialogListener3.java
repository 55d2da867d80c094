package app.chat;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener {

	final ContactSearchFragment fragment;

	CancelDialogListener3(ContactSearchFragment contactSearchFragment) {
		fragment = contactSearchFragment;
	}

	/**
	 * Takes no action on click. The fragment reference is unused.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
