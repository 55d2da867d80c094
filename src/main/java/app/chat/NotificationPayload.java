/*
 * Adds package-visible valueBytes and valueJson fields to ErrorInfo.
 */
package app.chat;

public class NotificationPayload extends ErrorInfo
{

	byte[] valueBytes;

	String valueJson;

}
