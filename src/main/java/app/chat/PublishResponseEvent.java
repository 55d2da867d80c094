package app.chat;

/**
 * Arguments of the hook fired when a publish response arrives.
 */
public class PublishResponseEvent extends HookResponseEvent {
	private ChannelMessage publish;

	public ChannelMessage getPublish() {
		return publish;
	}

	public void setPublish(ChannelMessage value) {
		publish = value;
	}
}
