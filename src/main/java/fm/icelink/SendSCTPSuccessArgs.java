package fm.icelink;

/**
 * Event data for an SCTP message that was sent.
 */
public class SendSCTPSuccessArgs extends BaseLinkArgs
{
	private Stream _stream;
	private int _channelIndex;
	private SCTPMessage _message;

	public Stream getStream()
	{
		return _stream;
	}

	void setStream(Stream value)
	{
		_stream = value;
	}

	public int getChannelIndex()
	{
		return _channelIndex;
	}

	void setChannelIndex(int value)
	{
		_channelIndex = value;
	}

	public SCTPMessage getMessage()
	{
		return _message;
	}

	void setMessage(SCTPMessage value)
	{
		_message = value;
	}
}
