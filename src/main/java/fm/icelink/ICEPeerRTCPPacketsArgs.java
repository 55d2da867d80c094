package fm.icelink;

/**
 * RTCP packets held by the ICE agent until the link is up.
 */
class ICEPeerRTCPPacketsArgs
{
	private RTCPPacket[] _packets;
	private ICECandidate _localCandidate;
	private TransportAddress _remoteAddress;
	private ICEMediaStream _mediaStream;

	public RTCPPacket[] getPackets()
	{
		return _packets;
	}

	void setPackets(RTCPPacket[] value)
	{
		_packets = value;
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

	public ICEMediaStream getMediaStream()
	{
		return _mediaStream;
	}

	void setMediaStream(ICEMediaStream value)
	{
		_mediaStream = value;
	}
}
