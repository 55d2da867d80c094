/*
 * Dialog button listener bound to the contact search fragment; a click on it runs no code of its
 * own.
 */
package app.chat;

import android.content.DialogInterface;

class ContactSearchLimitOkListener implements DialogInterface.OnClickListener {

	final ContactSearchFragment fragment;

	ContactSearchLimitOkListener(ContactSearchFragment contactSearchFragment) {
		fragment = contactSearchFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
