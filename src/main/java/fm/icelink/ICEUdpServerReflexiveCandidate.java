package fm.icelink;

/**
 * The public address a STUN or TURN server saw for a host candidate. It uses the host candidate's
 * socket, through its message broker, and names the server it was learned from.
 */
class ICEUdpServerReflexiveCandidate extends ICEUdpCandidate
{
	/**
	 * RFC 8445 5.1.2.2 recommends 100 for server-reflexive candidates.
	 */
	private static byte _typePreference = 100;

	private TransportAddress _serverAddress;

	public ICEUdpServerReflexiveCandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex, ICEUdpHostCandidate baseCandidate, TransportAddress serverAddress)
	{
		super(ipAddress, port, componentId, sdpMediaType, mediaStreamIndex);
		_serverAddress = serverAddress;
		super.updateFromBaseCandidate(baseCandidate);

		if (baseCandidate != null)
		{
			// Same pattern as the peer-reflexive and relayed candidates: share the host's broker,
			// link back from the host, and take the priority from the host's local preference.
			super.setMessageBroker(baseCandidate.getMessageBroker());
			baseCandidate.setServerReflexiveCandidate(this);
			super.setPriority(_typePreference, baseCandidate.getLocalPreference());
		}
	}

	@Override
	public TransportAddress getServerAddress()
	{
		return _serverAddress;
	}
}
