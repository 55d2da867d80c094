package fm.icelink;

/**
 * A TURN-TCP ConnectionBind success or error response (RFC 6062 section 4.4).
 */
public class STUNConnectionBindResponse extends STUNMessage
{
	/**
	 * Creates a new response.
	 * @param transactionId the transaction id of the request it answers
	 * @param success true for a success response, false for an error response
	 */
	public STUNConnectionBindResponse(byte[] transactionId, boolean success)
	{
		super(CONNECTION_BIND, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
