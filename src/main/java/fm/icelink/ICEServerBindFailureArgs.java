package fm.icelink;

import app.chat.DynamicObject;

/**
 * Event data for a STUN binding against one server that failed.
 */
class ICEServerBindFailureArgs extends DynamicObject
{
	private TransportAddress _serverAddress;
	private ICEUdpHostCandidate _hostCandidate;
	private ICEMediaStream _mediaStream;
	private Exception _exception;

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

	public Exception getException()
	{
		return _exception;
	}

	void setException(Exception value)
	{
		_exception = value;
	}
}
