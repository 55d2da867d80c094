/*
 * View click handler that only dismisses the alert dialog passed in at construction, for a dialog
 * opened from the group contacts fragment.
 */
package app.chat;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final GroupContactsFragment owner;
    private final AlertDialog dialog;

    DismissDialogListener(GroupContactsFragment owner, AlertDialog dialog) {

        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {

        dialog.dismiss();
    }
}
