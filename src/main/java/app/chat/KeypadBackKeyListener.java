/*
 * Sends the hardware back key to KeypadFragment.handleBackKey. Only the key-up event is consumed;
 * back key-down and every other key are passed on.
 */
package app.chat;

import android.view.KeyEvent;
import android.view.View;

class KeypadBackKeyListener implements View.OnKeyListener {

    final KeypadFragment fragment;


    KeypadBackKeyListener(KeypadFragment fragment) {
        this.fragment = fragment;
    }




    @Override
    public boolean onKey( View v, int keyCode, KeyEvent event) {

        if( (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            fragment.handleBackKey();
            return true;
        }
        return false;
    }

}
