/*
 * Button listener for the no-connection dialog raised by GroupLeaveDeleteListener; its click
 * handler has an empty body.
 */
package app.chat;

import android.content.DialogInterface;

class GroupErrorDialogListener implements DialogInterface.OnClickListener {
    final GroupLeaveDeleteListener owner;

    GroupErrorDialogListener(final GroupLeaveDeleteListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}
