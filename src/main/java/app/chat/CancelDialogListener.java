/*
 * Dialog button handler that cancels whichever dialog invoked it, while holding the group contacts
 * fragment that created it.
 */
package app.chat;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final GroupContactsFragment owner;
	
	CancelDialogListener (GroupContactsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
           dialog.cancel();
      }
}
