package app.chat;

/**
 * Arguments of the hook fired when a bind response arrives.
 */
public class BindResponse extends HookResponseEvent {
	private RecordResult recordResult;

	public RecordResult getRecordResult() {
		return recordResult;
	}

	public void setRecordResult(RecordResult value) {
		recordResult = value;
	}
}
