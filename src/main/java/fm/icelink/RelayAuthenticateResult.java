package fm.icelink;

/**
 * The answer of a relay authentication callback: the user's password, or else the precomputed
 * long-term key (STUN.createLongTermKey). A callback that returns null rejects the request.
 */
public class RelayAuthenticateResult
{
	private String _password;
	private byte[] _longTermKeyBytes;

	/**
	 * @param password the user's password
	 */
	public RelayAuthenticateResult(String password)
	{
		_password = password;
	}

	/**
	 * @param longTermKeyBytes MD5(username ":" realm ":" password)
	 */
	public RelayAuthenticateResult(byte[] longTermKeyBytes)
	{
		_longTermKeyBytes = longTermKeyBytes;
	}

	public String getPassword() { return _password; }
	public byte[] getLongTermKeyBytes() { return _longTermKeyBytes; }
}
