/*
 * Completion args with an enabled flag that only this package can set.
 */
package app.chat;

public class StatusEvent extends BaseCompleteArgs {
	private boolean enabled;

	void setEnabled(boolean value) {
		enabled = value;
	}
}
