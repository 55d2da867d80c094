/*
 * Positive-button handler of the invite dialog. It forwards the press to the fragment's shareApp,
 * which opens a share chooser.
 */
package app.chat;

import android.content.DialogInterface;

class KeypadShareYesListener implements DialogInterface.OnClickListener {

    final KeypadFragment fragment;



    KeypadShareYesListener(KeypadFragment fragment) {
        this.fragment = fragment;

    }


    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.shareApp();
    }
}
