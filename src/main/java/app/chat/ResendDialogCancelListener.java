/*
 * Dialog button handler that puts the phone-number screen back into its initial state. It shows
 * the get-code label and rate message, makes the number field editable, hides the code label and
 * field, and then closes the dialog.
 */
package app.chat;

import android.content.DialogInterface;
import android.view.View;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.PhoneNumberActivity;

public class ResendDialogCancelListener implements DialogInterface.OnClickListener {

    public ResendDialogCancelListener(PhoneNumberActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        activity.getCodeButton.setText(activity
                .getResources()
                .getString(R.string.getcode));
        activity.label.setText(activity
                .getResources()
                .getString(R.string.msg_rate));
        activity.label.setVisibility(View.VISIBLE);
        activity.phoneNumberField.setEnabled(true);
        activity.enterCodeLabel.setVisibility(View.INVISIBLE);
        // INVISIBLE, not GONE, so the hidden code widgets keep their layout space.
        activity.verificationCodeField.setVisibility(View.INVISIBLE);
        dialog.cancel();

    }

    final PhoneNumberActivity activity;
}
