/*
 * Ignores both callbacks of the check-in profile update, so its outcome never changes the check-in
 * flow.
 */
package app.chat;

/**
 * Callback for check-in asynch task.
 *
 */
class CheckInListener implements IntCallback {
	final CheckInCallback owner;

	CheckInListener(CheckInCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int result) {
		
	}

	@Override
	public void onComplete() {
		
	}
}
