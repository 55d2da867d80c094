/*
 * Stores the reported mobile network code as text in keyNine; it was parsed as an int, so "01"
 * becomes "1".
 */
package app.chat;

/**
 * Result return for Mobile Network Code.
 *
 */
class MobileNetworkCodeListener implements ToggleCallback {
	final RegistrationStarter owner;

	MobileNetworkCodeListener(RegistrationStarter owner) {
		this.owner = owner;
	}

	@Override
	public void onToggle(int value, boolean requestOk) {
		owner.activity.keyNine = String.valueOf(value);
	}
}
