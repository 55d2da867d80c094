/*
 * Dialog button handler that takes no action on click, whichever button is pressed.
 */
package app.chat;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final FavoritesFragment fragment;

    NoOpDialogClickListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
