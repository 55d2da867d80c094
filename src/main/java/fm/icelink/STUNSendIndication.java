package fm.icelink;

/**
 * A TURN Send indication (RFC 5766 section 10): data from the client for the server to relay to a peer.
 */
public class STUNSendIndication extends STUNMessage
{
	/**
	 * Creates a new indication with a random transaction id.
	 */
	public STUNSendIndication()
	{
		super(SEND, STUNMessageType.Indication);
	}

	STUNSendIndication(byte[] transactionId)
	{
		super(SEND, STUNMessageType.Indication, transactionId);
	}
}
