package fm.icelink;

/**
 * Event data for a link starting to connect.
 */
public class LinkInitArgs extends BaseLinkArgs
{
	private boolean _initiator;

	/**
	 * Whether this side started the link (sent the offer).
	 */
	public boolean getInitiator()
	{
		return _initiator;
	}

	public void setInitiator(boolean value)
	{
		_initiator = value;
	}

	/**
	 * Converts this LinkInitArgs object to JSON.
	 */
	public String toJson()
	{
		return Serializer.serializeLinkInitArgs(this);
	}
}
