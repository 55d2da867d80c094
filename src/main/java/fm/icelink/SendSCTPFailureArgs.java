package fm.icelink;

/**
 * Event data for an SCTP message that could not be sent.
 */
public class SendSCTPFailureArgs extends BaseLinkArgs
{
	private Stream _stream;
	private int _channelIndex;
	private SCTPMessage _message;
	private Exception _exception;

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

	public Exception getException()
	{
		return _exception;
	}

	void setException(Exception value)
	{
		_exception = value;
	}
}
