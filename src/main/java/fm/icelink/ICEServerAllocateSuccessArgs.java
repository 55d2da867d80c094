package fm.icelink;

import app.chat.DynamicObject;

/**
 * Event data for a TURN allocation: the server-reflexive and relayed candidates the server gave the
 * host candidate.
 */
class ICEServerAllocateSuccessArgs extends DynamicObject
{
	private TransportAddress _serverAddress;
	private ICEUdpHostCandidate _hostCandidate;
	private String _username;
	private String _realm;
	private String _password;
	private ICEMediaStream _mediaStream;
	private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;
	private ICEUdpRelayedCandidate _relayedCandidate;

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

	public String getUsername()
	{
		return _username;
	}

	void setUsername(String value)
	{
		_username = value;
	}

	public String getRealm()
	{
		return _realm;
	}

	void setRealm(String value)
	{
		_realm = value;
	}

	public String getPassword()
	{
		return _password;
	}

	void setPassword(String value)
	{
		_password = value;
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

	public ICEUdpRelayedCandidate getRelayedCandidate()
	{
		return _relayedCandidate;
	}

	void setRelayedCandidate(ICEUdpRelayedCandidate value)
	{
		_relayedCandidate = value;
	}
}
