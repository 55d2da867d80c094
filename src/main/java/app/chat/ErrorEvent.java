/*
 * Error info subtype that also holds a records array and a silent flag.
 */
package app.chat;

public class ErrorEvent extends ErrorInfo {
	KeyValueEntry[] records;

	private boolean silent;
	void setSilent(boolean value) {
		silent = value;
	}
}
