package app.chat;

/**
 * Arguments of the hook fired before a notify request is sent.
 */
public class NotifyRequestEvent extends CancellableEvent {
	private NotificationMessage notify;

	public NotificationMessage getNotify() {
		return notify;
	}

	public void setNotify(NotificationMessage value) {
		notify = value;
	}
}
