/*
 * Binds StreamStore to NotificationMessage items, declaring no members of its own.
 */
package app.chat;

public class NotificationMessageStreamStore extends StreamStore<NotificationMessage> {

}
