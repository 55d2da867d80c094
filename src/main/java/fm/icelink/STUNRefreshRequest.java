package fm.icelink;

/**
 * A TURN Refresh request (RFC 5766 section 7): extends an allocation, or deletes it with a lifetime of 0.
 */
public class STUNRefreshRequest extends STUNMessage
{
	/**
	 * Creates a new request with a random transaction id.
	 */
	public STUNRefreshRequest()
	{
		super(REFRESH, STUNMessageType.Request);
	}

	STUNRefreshRequest(byte[] transactionId)
	{
		super(REFRESH, STUNMessageType.Request, transactionId);
	}
}
