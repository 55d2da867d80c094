/*
 * Key listener for the map fragment's view that handles the back key: if the sliding drawer is
 * open it closes it, otherwise it calls goBack on the hosting MainActivity.
 */
package app.chat;

import android.view.KeyEvent;
import android.view.View;

import com.welvebex.welvebex.activities.MainActivity;

class BackKeyListener implements View.OnKeyListener {
    final MapFragment owner;

    BackKeyListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Acting only on key-up keeps one press from acting twice. Back is consumed in both
        // branches, and every other key or action is passed on by returning false.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (owner.drawer.isOpened()) {
                owner.drawer.close();
            } else {
                ((MainActivity) owner.getActivity()).goBack();
            }
            return true;
        }
        return false;

    }
}
