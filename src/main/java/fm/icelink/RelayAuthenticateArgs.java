package fm.icelink;

/**
 * What the Server asks its relay authentication callback (see Server.enableRelay): the username
 * and realm of a TURN request, and the operation.
 */
public class RelayAuthenticateArgs
{
	private String _username;
	private String _realm;
	private RelayOperation _operation;

	public RelayAuthenticateArgs(String username, String realm, RelayOperation operation)
	{
		_username = username;
		_realm = realm;
		_operation = operation;
	}

	public String getUsername() { return _username; }
	public String getRealm() { return _realm; }
	public RelayOperation getOperation() { return _operation; }
}
