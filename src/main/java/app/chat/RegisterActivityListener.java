/*
 * Navigation callback for the registration screen whose done, cancel and error handlers are all
 * empty, so none of them acts.
 */
package app.chat;

import com.welvebex.welvebex.activities.RegisterActivityNew;

/**
 * Activity listener on the registration screen.
 */
public class RegisterActivityListener implements NavigationCallback {
	final RegisterActivityNew activity;

	public RegisterActivityListener(RegisterActivityNew activity) {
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
