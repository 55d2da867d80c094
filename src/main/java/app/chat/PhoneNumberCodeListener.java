/*
 * Holds the verification task it was made for, but both its completion and result handlers are
 * empty, so neither reaches that task.
 */
package app.chat;

import com.welvebex.welvebex.activities.PhoneNumberActivity;

/**
 * Listener for the phone number screen's verification task.
 */
public class PhoneNumberCodeListener implements IntCallback {
	final PhoneNumberActivity.VerificationTask listener;

	public PhoneNumberCodeListener(PhoneNumberActivity.VerificationTask listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete() {
		
	}
	
	@Override
	public void onResult(int result) {

	}
}
