package app.chat;

/**
 * Arguments of the hook fired before a publish request is sent.
 */
public class PublishRequestEvent extends CancellableEvent {
	private ChannelMessage publish;

	public ChannelMessage getPublish() {
		return publish;
	}

	public void setPublish(ChannelMessage value) {
		publish = value;
	}
}
