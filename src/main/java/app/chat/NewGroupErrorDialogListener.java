/*
 * OK-button listener for the no-connection dialog that SaveProfileRunnable shows; its click
 * handler runs no code.
 */
package app.chat;

import android.content.DialogInterface;

class NewGroupErrorDialogListener implements DialogInterface.OnClickListener {

	final SaveProfileRunnable runnable;

	NewGroupErrorDialogListener(SaveProfileRunnable saveProfileRunnable) {
		runnable = saveProfileRunnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
