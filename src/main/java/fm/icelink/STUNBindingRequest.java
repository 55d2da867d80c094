package fm.icelink;

/**
 * A STUN Binding request (RFC 5389): asks the server for the sender's reflexive address, and is the ICE connectivity check.
 */
public class STUNBindingRequest extends STUNMessage
{
	/**
	 * Creates a new request with a random transaction id.
	 */
	public STUNBindingRequest()
	{
		super(BINDING, STUNMessageType.Request);
	}

	STUNBindingRequest(byte[] transactionId)
	{
		super(BINDING, STUNMessageType.Request, transactionId);
	}
}
