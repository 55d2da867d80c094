/*
 * When the map fragment's sliding drawer finishes closing, sets the handle button icon to the
 * white "next" arrow, the counterpart of the open listener's "previous" arrow.
 */
package app.chat;

import com.welvebex.welvebex.MultiDirectionSlidingDrawer;
import com.welvebex.welvebex.R;

class DrawerClosedListener implements MultiDirectionSlidingDrawer.OnCloseListener {
    final MapFragment owner;

    DrawerClosedListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public void onClosed() {
        owner.handleButton.setImageResource(R.drawable.ic_arrow_next_white);
    }
}
