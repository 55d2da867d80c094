/*
 * Click handler that dismisses the owner's popup and clears the reference; it does nothing when no
 * popup is set.
 */
package app.chat;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final PhotoPickerPopup owner;

    DialogDismissClickListener(PhotoPickerPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.popup != null) {
            owner.popup.dismiss();
            owner.popup = null;
        }
    }
}
