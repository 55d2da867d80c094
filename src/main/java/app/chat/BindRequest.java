package app.chat;

/**
 * Arguments of the hook fired before a bind request is sent.
 */
public class BindRequest extends CancellableEvent {
	private RecordResult recordResult;

	public RecordResult getRecordResult() {
		return recordResult;
	}

	public void setRecordResult(RecordResult value) {
		recordResult = value;
	}
}
