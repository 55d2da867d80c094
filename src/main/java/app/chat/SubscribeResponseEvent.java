package app.chat;

/**
 * Arguments of the hook fired when a subscribe response arrives.
 */
public class SubscribeResponseEvent extends HookResponseEvent {
	private ChannelSubscription subscribe;

	public ChannelSubscription getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(ChannelSubscription value) {
		subscribe = value;
	}
}
