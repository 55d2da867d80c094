/*
 * Dialog button handler whose onClick only cancels the dialog it belongs to; the stored fragment
 * is not read.
 */
package app.chat;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final KeypadFragment fragment;



    DialogCancelListener(KeypadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
