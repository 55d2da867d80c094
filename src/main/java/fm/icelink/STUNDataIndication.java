package fm.icelink;

/**
 * A TURN Data indication (RFC 5766 section 10): data from a peer that the server relays to the client.
 */
public class STUNDataIndication extends STUNMessage
{
	/**
	 * Creates a new indication with a random transaction id.
	 */
	public STUNDataIndication()
	{
		super(DATA, STUNMessageType.Indication);
	}

	STUNDataIndication(byte[] transactionId)
	{
		super(DATA, STUNMessageType.Indication, transactionId);
	}
}
