/*
 * Click handler for showMessageDialog's single button. onClick does nothing, and the stored
 * fragment is not read.
 */
package app.chat;

import android.content.DialogInterface;

class KeypadMessageDialogListener implements android.content.DialogInterface.OnClickListener {

    final KeypadFragment fragment;


    KeypadMessageDialogListener(KeypadFragment fragment) {
        this.fragment = fragment;
    }





    @Override
    public void onClick(DialogInterface dialog, int arg1) {}

}
