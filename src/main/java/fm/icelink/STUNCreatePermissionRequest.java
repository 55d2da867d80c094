package fm.icelink;

/**
 * A TURN CreatePermission request (RFC 5766 section 9): installs or refreshes permissions for peer IP addresses.
 */
public class STUNCreatePermissionRequest extends STUNMessage
{
	/**
	 * Creates a new request with a random transaction id.
	 */
	public STUNCreatePermissionRequest()
	{
		super(CREATE_PERMISSION, STUNMessageType.Request);
	}

	STUNCreatePermissionRequest(byte[] transactionId)
	{
		super(CREATE_PERMISSION, STUNMessageType.Request, transactionId);
	}
}
