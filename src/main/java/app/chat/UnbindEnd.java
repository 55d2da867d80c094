package app.chat;

/**
 * Arguments of the hook fired after a unbind request's callbacks have run.
 */
public class UnbindEnd extends HookEndEvent {
	private RecordsRequest unbind;

	public RecordsRequest getUnbind() {
		return unbind;
	}

	public void setUnbind(RecordsRequest value) {
		unbind = value;
	}
}
