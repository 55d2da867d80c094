/*
 * Button listener for GroupSendClickListener's no-connection dialog; its click handler has an
 * empty body, so pressing it runs no code here.
 */
package app.chat;

import android.content.DialogInterface;

class GroupSendDialogListener implements DialogInterface.OnClickListener {
    final GroupSendClickListener owner;

    GroupSendDialogListener(final GroupSendClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}
