/*
 * Reacts to a dialog click by matching the dialog's message against the activity's four retry
 * types in order. Every match shows the progress indicator, and the second, third and fourth also
 * open the agreement dialog. A message matching none of them does nothing, and the pressed button
 * is never consulted.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.RegisterActivityNew;

/**
 * Upon confirmation and confirm dialog, determine what to do next based on the result.
 */
public class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final RegisterActivityNew activity;
	private final String message;

	public ConfirmDialogListener(RegisterActivityNew activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null message throws NullPointerException here, and if two retry types share a value
		// only the first branch runs.
		if(message.equals(activity.firstRetryType)){
			App.getInstance().showProgress( RegisterActivityNew.activityContext );
		}
		else if(message.equals(activity.secondRetryType)){
			App.getInstance().showProgress( RegisterActivityNew.activityContext );
			activity.showAgreementDialog();
		}
		else if(message.equals(activity.thirdRetryType)){
			App.getInstance().showProgress( RegisterActivityNew.activityContext );
			activity.showAgreementDialog();
		}
		else if(message.equals(activity.fourthRetryType)){
			App.getInstance().showProgress( RegisterActivityNew.activityContext );
			activity.showAgreementDialog();
		}

	}

}
