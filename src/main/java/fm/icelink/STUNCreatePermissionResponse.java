package fm.icelink;

/**
 * A TURN CreatePermission success or error response (RFC 5766 section 9).
 */
public class STUNCreatePermissionResponse extends STUNMessage
{
	/**
	 * Creates a new response.
	 * @param transactionId the transaction id of the request it answers
	 * @param success true for a success response, false for an error response
	 */
	public STUNCreatePermissionResponse(byte[] transactionId, boolean success)
	{
		super(CREATE_PERMISSION, success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
	}
}
