package app.chat;

/**
 * Arguments of the hook fired before a unbind request is sent.
 */
public class UnbindRequestEvent extends CancellableEvent {
	private RecordsRequest unbind;

	public RecordsRequest getUnbind() {
		return unbind;
	}

	public void setUnbind(RecordsRequest value) {
		unbind = value;
	}
}
