/*
 * Adds package-visible valueBytes and valueJson fields to WebSyncEventArgs.
 */
package app.chat;

public class NotificationReply extends WebSyncEventArgs
{
	byte[] valueBytes;

	String valueJson;

}
