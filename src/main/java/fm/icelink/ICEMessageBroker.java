package fm.icelink;

/**
 * The STUN transaction layer of one candidate's socket: requests with retransmission, responses,
 * raw data, and the receive loop. ICEUdpMessageBroker and ICETcpMessageBroker implement it.
 */
abstract class ICEMessageBroker
{
	private int _localPreference;

	public int getLocalPreference()
	{
		return _localPreference;
	}

	public void setLocalPreference(int value)
	{
		_localPreference = value;
	}

	public abstract boolean getIsClosed();

	public abstract void sendRequest(ICESendRequestArgs sendRequestArgs) throws Exception;

	public abstract void sendResponse(ICESendResponseArgs sendResponseArgs) throws Exception;

	public abstract int sendData(byte[] buffer, TransportAddress remoteAddress, TransportAddress turnRelay) throws Exception;

	public abstract void startListening();
}
