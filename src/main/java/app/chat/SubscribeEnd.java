package app.chat;

/**
 * Arguments of the hook fired after a subscribe request's callbacks have run.
 */
public class SubscribeEnd extends HookEndEvent {
	private ChannelSubscription subscribe;

	public ChannelSubscription getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(ChannelSubscription value) {
		subscribe = value;
	}
}
