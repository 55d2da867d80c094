package fm.icelink;

/**
 * A candidate reached over UDP. Its message broker sends and receives the STUN traffic; host
 * candidates own one, and reflexive and relayed candidates share their base candidate's.
 */
abstract class ICEUdpCandidate extends ICECandidate
{
	private ICEUdpMessageBroker _messageBroker;

	public ICEUdpCandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex)
	{
		super(ipAddress, port, componentId, sdpMediaType, mediaStreamIndex);
	}

	public ICEUdpMessageBroker getMessageBroker()
	{
		return _messageBroker;
	}

	public void setMessageBroker(ICEUdpMessageBroker value)
	{
		_messageBroker = value;
	}
}
