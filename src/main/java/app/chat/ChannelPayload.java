/*
 * Adds package-visible name, bytes and json fields to ErrorInfo.
 */
package app.chat;

public class ChannelPayload extends ErrorInfo
{

	String name;
	byte[] bytes;
	String json;
}
