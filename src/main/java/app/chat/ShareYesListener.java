/*
 * Starts the app-share chooser when the user accepts the share dialog.
 */
package app.chat;

import android.content.DialogInterface;

class ShareYesListener implements DialogInterface.OnClickListener {
    final FavoritesFragment owner;

    ShareYesListener(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.shareApp();
    }
}
