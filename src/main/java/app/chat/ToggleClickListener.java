/*
 * Click handler that flips the map fragment's sliding drawer, opening it when closed and closing
 * it when open.
 */
package app.chat;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final MapFragment owner;

    ToggleClickListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public void onClick(View v) {
        if (!owner.drawer.isOpened()) {
            owner.drawer.open();
        } else {
            owner.drawer.close();
        }
    }
}
