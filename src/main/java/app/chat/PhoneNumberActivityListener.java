/*
 * Navigation callback for the phone number screen whose done, cancel and error handlers are all
 * empty, so none of them acts.
 */
package app.chat;

import com.welvebex.welvebex.activities.PhoneNumberActivity;

/**
 * Listener on the phone number input screen.
 */
public class PhoneNumberActivityListener implements NavigationCallback {
	final PhoneNumberActivity activity;

	public PhoneNumberActivityListener(PhoneNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDone() {
		
	}

	@Override
	public void onCancel() {
		
	}
	
	@Override
	public void onError() {
		
	}
}
