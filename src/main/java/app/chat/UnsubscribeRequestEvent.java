package app.chat;

/**
 * Arguments of the hook fired before a unsubscribe request is sent.
 */
public class UnsubscribeRequestEvent extends CancellableEvent {
	private ClientSubscribeCall unsubscribe;

	public ClientSubscribeCall getUnsubscribe() {
		return unsubscribe;
	}

	public void setUnsubscribe(ClientSubscribeCall value) {
		unsubscribe = value;
	}
}
