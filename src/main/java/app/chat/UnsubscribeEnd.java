package app.chat;

/**
 * Arguments of the hook fired after a unsubscribe request's callbacks have run.
 */
public class UnsubscribeEnd extends HookEndEvent {
	private ClientSubscribeCall unsubscribe;

	public ClientSubscribeCall getUnsubscribe() {
		return unsubscribe;
	}

	public void setUnsubscribe(ClientSubscribeCall value) {
		unsubscribe = value;
	}
}
