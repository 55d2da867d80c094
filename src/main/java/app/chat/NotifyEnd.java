package app.chat;

/**
 * Arguments of the hook fired after a notify request's callbacks have run.
 */
public class NotifyEnd extends HookEndEvent {
	private NotificationMessage notify;

	public NotificationMessage getNotify() {
		return notify;
	}

	public void setNotify(NotificationMessage value) {
		notify = value;
	}
}
