package fm.icelink;

/**
 * Event data for a link starting to connect, raised on one of its streams.
 */
public class StreamLinkInitArgs extends LinkInitArgs
{
	private Stream _stream;
	private int _streamIndex;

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
}
