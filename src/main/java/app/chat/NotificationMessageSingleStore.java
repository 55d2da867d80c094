/*
 * Binds SingleStore to NotificationMessage items, declaring no members of its own.
 */
package app.chat;

public class NotificationMessageSingleStore extends SingleStore<NotificationMessage> {

}
