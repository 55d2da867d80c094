package fm.icelink;

/**
 * A TURN-TCP ConnectionBind request (RFC 6062 section 4.4): binds a new client data connection to a peer connection.
 */
public class STUNConnectionBindRequest extends STUNMessage
{
	/**
	 * Creates a new request with a random transaction id.
	 */
	public STUNConnectionBindRequest()
	{
		super(CONNECTION_BIND, STUNMessageType.Request);
	}

	STUNConnectionBindRequest(byte[] transactionId)
	{
		super(CONNECTION_BIND, STUNMessageType.Request, transactionId);
	}
}
