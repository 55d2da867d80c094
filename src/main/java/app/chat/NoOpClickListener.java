/*
 * Click listener that performs no action, used for the OK button of the connection-error dialog.
 */
package app.chat;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(LeaveGroupListener caller) {
        this.f = caller;
    }

    final LeaveGroupListener f;

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
