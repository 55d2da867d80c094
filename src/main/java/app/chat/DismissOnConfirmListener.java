/*
 * Dialog button listener that moves the map fragment to its idle state on click, but only when it
 * was built with finishOnConfirm set; otherwise the click does nothing.
 */
package app.chat;

import android.content.DialogInterface;

class DismissOnConfirmListener implements DialogInterface.OnClickListener {
    final MapFragment owner;
    private final Boolean finishOnConfirm;

    DismissOnConfirmListener(MapFragment mapFragment, Boolean finishOnConfirm) {
        this.owner = mapFragment;
        this.finishOnConfirm = finishOnConfirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishOnConfirm) {
            owner.onIdle();
        }
    }
}
