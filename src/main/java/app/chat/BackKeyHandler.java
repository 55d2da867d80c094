/*
 * Handles the back key for the other-user profile screen. On key release it pops the fragment back
 * stack and has the main activity refresh its listener, and it consumes the event.
 */
package app.chat;

import android.view.KeyEvent;
import android.view.View;

import com.welvebex.welvebex.activities.MainActivity;

class BackKeyHandler implements View.OnKeyListener {

    BackKeyHandler(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {// Code for back button
            owner.getActivity().getSupportFragmentManager()
                    .popBackStack();
            ((MainActivity) owner.getActivity()).refreshListener();
            return true;

        }
        // Other keys, and the key-down half of a back press, are left for other handlers.
        return false;
    }
}
