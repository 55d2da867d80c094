/*
 * Button handler shared by the phone-number dialogs. The action tag given at construction picks
 * the effect: edit resets the screen for a new number, getcode starts a VerificationTask for the
 * full number, and samenumber or any other tag does nothing beyond closing the dialog.
 */
package app.chat;

import android.content.DialogInterface;
import android.view.View;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.PhoneNumberActivity;

public class PhoneDialogClickListener implements DialogInterface.OnClickListener {

    public PhoneDialogClickListener(PhoneNumberActivity activity, String action) {

        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        if (action.equals("edit")) {

            // Restores the get-code label and rate message, re-enables the number field and hides
            // the code entry widgets, the same reset ResendDialogCancelListener performs.
            activity.getCodeButton.setText(activity
                    .getResources()
                    .getString(R.string.getcode));
            activity.label.setText(activity
                    .getResources()
                    .getString(R.string.msg_rate));
            activity.label.setVisibility(View.VISIBLE);
            activity.phoneNumberField.setEnabled(true);
            activity.enterCodeLabel.setVisibility(View.INVISIBLE);
            activity.verificationCodeField.setVisibility(View.INVISIBLE);

        }
        else if (action.equals("getcode")) {

            // doInBackground casts its arguments to String[], so an empty String[] is passed.
            activity.new VerificationTask(activity.fullNumber).execute(new String[0]);
        }
        else if (action.equals("samenumber")) {
            //do nothing
        }
        // Every branch ends by cancelling the dialog.
        dialog.cancel();

    }

    final PhoneNumberActivity activity;
    private final String action;
}
