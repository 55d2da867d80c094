package app.chat;

/**
 * Arguments of the hook fired when a unbind response arrives.
 */
public class UnbindResponseEvent extends HookResponseEvent {
	private RecordsRequest unbind;

	public RecordsRequest getUnbind() {
		return unbind;
	}

	public void setUnbind(RecordsRequest value) {
		unbind = value;
	}
}
