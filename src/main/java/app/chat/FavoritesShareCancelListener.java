/*
 * Cancels the share dialog when the user declines.
 */
package app.chat;

import android.content.DialogInterface;

class FavoritesShareCancelListener implements DialogInterface.OnClickListener {
    final FavoritesFragment owner;

    FavoritesShareCancelListener(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        dialog.cancel();
    }
}
