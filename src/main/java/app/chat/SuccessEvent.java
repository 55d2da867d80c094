/*
 * Success args whose records are read through SharedFields.sharedGetRecords, plus a silent flag.
 */
package app.chat;

public class SuccessEvent extends WebSyncEventArgs {
	public KeyValueEntry[] getRecords() {
		return SharedFields.sharedGetRecords(records);
	}

	KeyValueEntry records[];

	private boolean silent;
	void setSilent(boolean value) {
		silent = value;
	}
}
