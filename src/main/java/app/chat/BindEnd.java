package app.chat;

/**
 * Arguments of the hook fired after a bind request's callbacks have run.
 */
public class BindEnd extends HookEndEvent {
	private RecordResult recordResult;

	public RecordResult getRecordResult() {
		return recordResult;
	}

	public void setRecordResult(RecordResult value) {
		recordResult = value;
	}
}
