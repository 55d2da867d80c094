package fm.icelink;

/**
 * A TURN-TCP Connect request (RFC 6062 section 4.3): asks the server to open a TCP connection to a peer.
 */
public class STUNConnectRequest extends STUNMessage
{
	/**
	 * Creates a new request with a random transaction id.
	 */
	public STUNConnectRequest()
	{
		super(CONNECT, STUNMessageType.Request);
	}

	STUNConnectRequest(byte[] transactionId)
	{
		super(CONNECT, STUNMessageType.Request, transactionId);
	}
}
