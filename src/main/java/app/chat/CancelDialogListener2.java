/*
 * Dialog button listener that returns the map fragment to its idle state whenever any of its
 * buttons is clicked.
 */
package app.chat;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final MapFragment owner;

    CancelDialogListener2(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onIdle();
    }
}
