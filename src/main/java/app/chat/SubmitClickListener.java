/*
 * Submit button of the check-in status dialog. Text longer than five characters is saved unless a
 * save is already running; shorter text brings a toast with the length message. The dialog is
 * cancelled in every case.
 */
package app.chat;

import android.app.Dialog;
import android.view.View;

import com.welvebex.welvebex.R;

class SubmitClickListener implements View.OnClickListener {

    SubmitClickListener(CheckinStatusCallback callback, Dialog dialog1) {
        this.owner = callback;
        this.dialog = dialog1;
    }
    final CheckinStatusCallback owner;
    private final Dialog dialog;
    @Override
    public void onClick(View v) {

        // Exactly five characters counts as too short, so six is the minimum; a click during a
        // running save is dropped without any message.
        if (owner.statusInput.getText().length() > 5) {

            if (!owner.saving)
                owner.saveStatus(owner.statusInput.getText().toString(), false);
        } else {
            DialogUtils.showShortToast(owner.getActivity(), owner.getActivity()
                    .getResources().getString(R.string.status_length_message));
        }

        dialog.cancel();
    }

}
