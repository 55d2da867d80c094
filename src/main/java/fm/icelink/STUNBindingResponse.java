package fm.icelink;

/**
 * A STUN Binding success or error response (RFC 5389).
 */
public class STUNBindingResponse extends STUNMessage
{
	/**
	 * Creates a new response.
	 * @param transactionId the transaction id of the request it answers
	 * @param success true for a success response, false for an error response
	 */
	public STUNBindingResponse(byte[] transactionId, boolean success)
	{
		super(BINDING, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
