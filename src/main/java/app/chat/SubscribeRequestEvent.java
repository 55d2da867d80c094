package app.chat;

/**
 * Arguments of the hook fired before a subscribe request is sent.
 */
public class SubscribeRequestEvent extends CancellableEvent {
	private ChannelSubscription subscribe;

	public ChannelSubscription getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(ChannelSubscription value) {
		subscribe = value;
	}
}
