package fm.icelink;

/**
 * A TURN Allocate success or error response (RFC 5766 section 6).
 */
public class STUNAllocateResponse extends STUNMessage
{
	/**
	 * Creates a new response.
	 * @param transactionId the transaction id of the request it answers
	 * @param success true for a success response, false for an error response
	 */
	public STUNAllocateResponse(byte[] transactionId, boolean success)
	{
		super(ALLOCATE, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
