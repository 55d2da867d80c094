/*
 * Stores the reported mobile country code as text in keyEight; an unknown code arrives as 0 and
 * becomes "0".
 */
package app.chat;

/**
 * Result return for MCC.
 */
class MobileCountryCodeListener implements ToggleCallback {
	final RegistrationStarter owner;

	MobileCountryCodeListener(RegistrationStarter owner) {
		this.owner = owner;
	}

	@Override
	public void onToggle(int value, boolean requestOk) {
		owner.activity.keyEight = String.valueOf(value);
	}
}
