package app.chat;

/**
 * Arguments of the hook fired after a publish request's callbacks have run.
 */
public class PublishEnd extends HookEndEvent {
	private ChannelMessage publish;

	public ChannelMessage getPublish() {
		return publish;
	}

	public void setPublish(ChannelMessage value) {
		publish = value;
	}
}
