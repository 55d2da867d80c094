/*
 * Holds the register task it was made for, but both its completion and result handlers are empty,
 * so neither reaches that task.
 */
package app.chat;

import com.welvebex.welvebex.activities.RegisterActivityNew;

/**
 * Listener for the registration screen's register task.
 */
public class RegisterDialogListener implements IntCallback {
	final RegisterActivityNew.RegisterTask listener;

	public RegisterDialogListener(RegisterActivityNew.RegisterTask listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete() {
		
	}
	
	@Override
	public void onResult(int result) {

	}
}
