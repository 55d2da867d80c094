package fm.icelink;

/**
 * A TURN Refresh success or error response (RFC 5766 section 7).
 */
public class STUNRefreshResponse extends STUNMessage
{
	/**
	 * Creates a new response.
	 * @param transactionId the transaction id of the request it answers
	 * @param success true for a success response, false for an error response
	 */
	public STUNRefreshResponse(byte[] transactionId, boolean success)
	{
		super(REFRESH, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
