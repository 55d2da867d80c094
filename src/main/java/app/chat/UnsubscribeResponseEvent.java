package app.chat;

/**
 * Arguments of the hook fired when a unsubscribe response arrives.
 */
public class UnsubscribeResponseEvent extends HookResponseEvent {
	private ClientSubscribeCall unsubscribe;

	public ClientSubscribeCall getUnsubscribe() {
		return unsubscribe;
	}

	public void setUnsubscribe(ClientSubscribeCall value) {
		unsubscribe = value;
	}
}
