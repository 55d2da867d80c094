package fm.icelink;

/**
 * A TURN-TCP Connect success or error response (RFC 6062 section 4.3).
 */
public class STUNConnectResponse extends STUNMessage
{
	/**
	 * Creates a new response.
	 * @param transactionId the transaction id of the request it answers
	 * @param success true for a success response, false for an error response
	 */
	public STUNConnectResponse(byte[] transactionId, boolean success)
	{
		super(CONNECT, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
