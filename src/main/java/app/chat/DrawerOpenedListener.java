/*
 * When the map fragment's sliding drawer finishes opening, sets the handle button icon to the
 * white "previous" arrow, the counterpart of the close listener's "next" arrow.
 */
package app.chat;

import com.welvebex.welvebex.MultiDirectionSlidingDrawer;
import com.welvebex.welvebex.R;

class DrawerOpenedListener implements MultiDirectionSlidingDrawer.OnOpenListener {
    final MapFragment owner;

    DrawerOpenedListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public void onOpened() {
        owner.handleButton.setImageResource(R.drawable.ic_arrow_pre_white);
    }
}
