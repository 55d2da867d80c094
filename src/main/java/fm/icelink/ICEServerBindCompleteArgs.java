package fm.icelink;

import app.chat.DynamicObject;

/**
 * Event data for a STUN binding against one server that ended, after its success or failure.
 */
class ICEServerBindCompleteArgs extends DynamicObject
{
	private TransportAddress _serverAddress;
	private ICEUdpHostCandidate _hostCandidate;
	private ICEMediaStream _mediaStream;

	public TransportAddress getServerAddress()
	{
		return _serverAddress;
	}

	void setServerAddress(TransportAddress value)
	{
		_serverAddress = value;
	}

	public ICEUdpHostCandidate getHostCandidate()
	{
		return _hostCandidate;
	}

	void setHostCandidate(ICEUdpHostCandidate value)
	{
		_hostCandidate = value;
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
