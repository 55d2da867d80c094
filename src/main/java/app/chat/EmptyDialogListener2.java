/*
 * Dialog button listener that holds the map fragment but takes no action when clicked.
 */
package app.chat;

import android.content.DialogInterface;

class EmptyDialogListener2 implements DialogInterface.OnClickListener {
    final MapFragment owner;

    EmptyDialogListener2(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
