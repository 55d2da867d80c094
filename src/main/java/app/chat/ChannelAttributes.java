/*
 * Holds a string-keyed map of KeyValueEntry records plus a ClientId, and builds instances from
 * text through MessageUtils.parseRecordSet.
 */
package app.chat;

import java.util.HashMap;

public class ChannelAttributes extends SerialCache
{

	/**
	 * setClients replaces this map as a whole, and getClients returns the same reference, so edits
	 * made through the getter change this object.
	 */
	private HashMap<String, KeyValueEntry> attributes;

	private ClientId extra = new ClientId();


	/**
	 * Starts with an empty map, so getClients is non-null until setClients(null).
	 */
	public ChannelAttributes()
	{
		this.setClients(new HashMap<String, KeyValueEntry>());
	}


	public static ChannelAttributes parse(String s)
	{
		return MessageUtils.parseRecordSet(s);
	}


	public HashMap<String, KeyValueEntry> getClients()
	{
		return attributes;
	}


	public ClientId getClientId()
	{
		return extra;
	}


	public void setClients(HashMap<String, KeyValueEntry> value)
	{
		attributes = value;
	}


	public void setClientId(ClientId value)
	{
		extra = value;
	}

}
