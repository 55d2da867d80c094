package fm.icelink;

/**
 * Event data for a link that connected.
 */
public class LinkUpArgs extends BaseLinkArgs
{
	private Stream[] _negotiatedStreams;

	/**
	 * The streams as both peers agreed on them.
	 */
	public Stream[] getNegotiatedStreams()
	{
		return _negotiatedStreams;
	}

	public void setNegotiatedStreams(Stream[] value)
	{
		_negotiatedStreams = value;
	}

	/**
	 * Converts this LinkUpArgs object to JSON.
	 */
	public String toJson()
	{
		return Serializer.serializeLinkUpArgs(this);
	}
}
