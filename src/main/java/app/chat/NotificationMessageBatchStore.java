/*
 * Binds BatchStore to NotificationMessage items, declaring no members of its own.
 */
package app.chat;

public class NotificationMessageBatchStore extends BatchStore<NotificationMessage> {

}
