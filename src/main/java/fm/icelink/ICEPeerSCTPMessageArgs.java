package fm.icelink;

/**
 * An SCTP message held by the ICE agent until the link is up.
 */
class ICEPeerSCTPMessageArgs
{
	private SCTPMessage _message;
	private int _channelIndex;
	private ICEMediaStream _mediaStream;

	public SCTPMessage getMessage()
	{
		return _message;
	}

	void setMessage(SCTPMessage value)
	{
		_message = value;
	}

	public int getChannelIndex()
	{
		return _channelIndex;
	}

	void setChannelIndex(int value)
	{
		_channelIndex = value;
	}

	public ICEMediaStream getMediaStream()
	{
		return _mediaStream;
	}

	void setMediaStream(ICEMediaStream value)
	{
		_mediaStream = value;
	}
}
