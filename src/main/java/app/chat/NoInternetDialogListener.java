/*
 * OK-button listener for the no-internet dialog; its own body does nothing.
 */
package app.chat;

import android.content.DialogInterface;

class NoInternetDialogListener implements DialogInterface.OnClickListener {
    final FavoritesSearchListener owner;

    NoInternetDialogListener(FavoritesSearchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
