package app.chat;

public class SuccessEvent extends WebSyncEventArgs {
	/**
	 * Reads records through the same DirtyBase helper as RecordResult.
	 */
	public Record[] getRecords() {
		return DirtyBase.sharedGetRecords(records);
	}

	Record records[];

	private boolean silent;
	void setSilent(boolean value) {
		silent = value;
	}
}
