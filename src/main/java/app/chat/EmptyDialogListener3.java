/*
 * Dialog button handler for the profile screen with an empty body; the stored fragment is never
 * read.
 */
package app.chat;

import android.content.DialogInterface;

class EmptyDialogListener3 implements DialogInterface.OnClickListener {

    EmptyDialogListener3(ProfileFragment fragment) {
        this.owner = fragment;
    }
    final ProfileFragment owner;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
