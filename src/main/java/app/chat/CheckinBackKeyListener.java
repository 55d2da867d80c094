/*
 * Handles the back key for the check-in status screen in the same way as the profile screen. On
 * key release it pops the fragment back stack, refreshes the main activity's listener and consumes
 * the event.
 */
package app.chat;

import android.view.KeyEvent;
import android.view.View;

import com.welvebex.welvebex.activities.MainActivity;

class CheckinBackKeyListener implements View.OnKeyListener {

    CheckinBackKeyListener(CheckinStatusCallback callback) {
        this.owner = callback;
    }
    final CheckinStatusCallback owner;
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of the back key is acted on, so one press pops once rather than twice.
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {// Code for back button
            owner.getActivity().getSupportFragmentManager()
                    .popBackStack();
            ((MainActivity) owner.getActivity()).refreshListener();
            return true;

        }
        return false;
    }
}
