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

            activity.new GetCodeTask(activity.fullNumber).execute();
        }
        else if (action.equals("samenumber")) {
            //do nothing
        }
        dialog.cancel();

    }

    final PhoneNumberActivity activity;
    private final String action;
}
