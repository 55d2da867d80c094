package fm.icelink;

/**
 * An RTP packet held by the ICE agent until the link is up.
 */
class ICEPeerRTPPacketArgs
{
	private RTPPacket _packet;
	private ICECandidate _localCandidate;
	private TransportAddress _remoteAddress;
	private ICEMediaFormat _mediaFormat;
	private ICEMediaStream _mediaStream;

	public RTPPacket getPacket()
	{
		return _packet;
	}

	void setPacket(RTPPacket value)
	{
		_packet = value;
	}

	public ICECandidate getLocalCandidate()
	{
		return _localCandidate;
	}

	void setLocalCandidate(ICECandidate value)
	{
		_localCandidate = value;
	}

	public TransportAddress getRemoteAddress()
	{
		return _remoteAddress;
	}

	void setRemoteAddress(TransportAddress value)
	{
		_remoteAddress = value;
	}

	public ICEMediaFormat getMediaFormat()
	{
		return _mediaFormat;
	}

	void setMediaFormat(ICEMediaFormat value)
	{
		_mediaFormat = value;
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
