package fm.icelink;

/**
 * A TURN Allocate request (RFC 5766 section 6): asks the server for a relayed transport address.
 */
public class STUNAllocateRequest extends STUNMessage
{
	/**
	 * Creates a new request with a random transaction id.
	 */
	public STUNAllocateRequest()
	{
		super(ALLOCATE, STUNMessageType.Request);
	}

	STUNAllocateRequest(byte[] transactionId)
	{
		super(ALLOCATE, STUNMessageType.Request, transactionId);
	}
}
