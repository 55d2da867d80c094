/*
 * Holds a string-keyed map of KeyValueEntry records plus a ClientId, built from text by
 * MessageUtils.parseClientRecords.
 */
package app.chat;

import java.util.HashMap;

public class MessageAttributes extends SerialCache
{

	private HashMap<String, KeyValueEntry> attributes;

	private ClientId extra = new ClientId();


	public MessageAttributes()
	{
		// Starts with an empty map, so getAttributes is non-null until setAttributes(null) is
		// called.
		this.setAttributes(new HashMap<String, KeyValueEntry>());
	}


	public static MessageAttributes parse(String s)
	{
		return MessageUtils.parseClientRecords(s);
	}


	public HashMap<String, KeyValueEntry> getAttributes()
	{
		return attributes;
	}


	public ClientId getExtra()
	{
		return extra;
	}


	public void setAttributes(HashMap<String, KeyValueEntry> value)
	{
		attributes = value;
	}


	public void setExtra(ClientId value)
	{
		extra = value;
	}

}
