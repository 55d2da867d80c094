package fm.icelink;

/**
 * A candidate reached over TCP, with the TCP message broker of its socket.
 */
abstract class ICETcpCandidate extends ICECandidate
{
	private ICETcpMessageBroker _messageBroker;

	public ICETcpCandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex)
	{
		super(ipAddress, port, componentId, sdpMediaType, mediaStreamIndex);
	}

	public ICETcpMessageBroker getMessageBroker()
	{
		return _messageBroker;
	}

	public void setMessageBroker(ICETcpMessageBroker value)
	{
		_messageBroker = value;
	}
}
