package fm.icelink;

/**
 * Event data for a link that connected, raised on one of its streams.
 */
public class StreamLinkUpArgs extends LinkUpArgs
{
	private Stream _stream;
	private int _streamIndex;
	private Stream _negotiatedStream;

	public Stream getStream()
	{
		return _stream;
	}

	public void setStream(Stream value)
	{
		_stream = value;
	}

	/**
	 * The index of the stream among the link's streams of the same type.
	 */
	public int getStreamIndex()
	{
		return _streamIndex;
	}

	public void setStreamIndex(int value)
	{
		_streamIndex = value;
	}

	/**
	 * This stream as both peers agreed on it, or null.
	 */
	public Stream getNegotiatedStream()
	{
		return _negotiatedStream;
	}

	public void setNegotiatedStream(Stream value)
	{
		_negotiatedStream = value;
	}
}
