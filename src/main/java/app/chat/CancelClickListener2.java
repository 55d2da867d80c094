package app.chat;

import android.content.DialogInterface;

/**
 * No button of the share prompt. cancel() closes the dialog without sharing.
 */
class CancelClickListener2 implements DialogInterface.OnClickListener {
    final FavoritesFragment owner;

    CancelClickListener2(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        dialog.cancel();
    }
}
