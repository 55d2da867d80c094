/*
 * Applies a choice from a list dialog on the profile screen. The picked string goes into the
 * target text view and the dialog closes. For the alert-mode view, the choice is also saved in
 * preferences.
 */
package app.chat;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class PickItemClickListener implements AdapterView.OnItemClickListener {

    PickItemClickListener(ProfileFragment fragment, TextView textView, String[] values,Dialog dialog5) {
        this.owner = fragment;
        this.target = textView;
        this.items = values;
        this.dialog = dialog5;
    }
    final ProfileFragment owner;
    private final TextView target;
    private final String[] items;
    private final Dialog dialog;

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {

        owner.profileTabs.setActionVisibility(0);
        // show the picked item
        target.setText(items[position]);

        dialog.dismiss();

        // Reference comparison: only the exact alert-mode view instance triggers saving, not
        // another view with the same text.
        if (target == owner.alertModeText) {
            owner.prefs.setAlertMode(items[position]);
        }

    }

}
