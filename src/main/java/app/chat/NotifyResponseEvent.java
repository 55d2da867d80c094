package app.chat;

/**
 * Arguments of the hook fired when a notify response arrives.
 */
public class NotifyResponseEvent extends HookResponseEvent {
	private NotificationMessage notify;

	public NotificationMessage getNotify() {
		return notify;
	}

	public void setNotify(NotificationMessage value) {
		notify = value;
	}
}
