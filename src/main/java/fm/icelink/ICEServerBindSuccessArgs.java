package fm.icelink;

import app.chat.DynamicObject;

/**
 * Event data for a STUN binding: the server-reflexive candidate the server saw for the host
 * candidate.
 */
class ICEServerBindSuccessArgs extends DynamicObject
{
	private TransportAddress _serverAddress;
	private ICEUdpHostCandidate _hostCandidate;
	private ICEMediaStream _mediaStream;
	private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;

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

	public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate()
	{
		return _serverReflexiveCandidate;
	}

	void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate value)
	{
		_serverReflexiveCandidate = value;
	}
}
