package app.chat;

import java.util.HashMap;

public class ChannelAttributes extends SerialCache
{

	private HashMap<String, KeyValueEntry> attributes;

	private ClientId extra = new ClientId();


	/**
	 * Starts with an empty map, so getAttributes is non-null until setAttributes(null).
	 */
	public ChannelAttributes()
	{
		this.setAttributes(new HashMap<String, KeyValueEntry>());
	}


	/**
	 * Uses parseRecordSet, unlike MessageAttributes, which uses parseClientRecords.
	 */
	public static ChannelAttributes parse(String s)
	{
		return MessageUtils.parseRecordSet(s);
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
