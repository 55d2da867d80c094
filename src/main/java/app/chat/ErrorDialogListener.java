/*
 * Dialog button handler that takes no action on click; its owner can be any object, and
 * GroupLoadCallback passes itself.
 */
package app.chat;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {
    final Object owner;

    ErrorDialogListener(Object owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {

    }
}
