/*
 * Does nothing when a dialog button is clicked; the SearchResultHandler passed in is stored and
 * not used by the click.
 */
package app.chat;

import android.content.DialogInterface;

// Empty click listener
class NoopDialogListener implements DialogInterface.OnClickListener {
    final SearchResultHandler screen;

    NoopDialogListener(SearchResultHandler screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface d, int which) {}
}
