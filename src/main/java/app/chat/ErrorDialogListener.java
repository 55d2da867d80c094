package app.chat;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {
    final GroupLoadCallback owner;

    ErrorDialogListener(GroupLoadCallback owner) {

        this.owner = owner;
    }

    /**
     * The press is ignored. owner is not used.
     */
    @Override
    public void onClick(DialogInterface p1, int p2) {

    }
}
