package fm.icelink;

/**
 * STUN error 401 (Unauthorized). The error response carries the nonce and realm to retry with.
 */
public class STUNUnauthorizedException extends STUNException
{
	private STUNNonceAttribute _nonce;
	private STUNRealmAttribute _realm;

	public STUNUnauthorizedException()
	{
		this(null, null);
	}

	public STUNUnauthorizedException(STUNNonceAttribute nonce, STUNRealmAttribute realm)
	{
		super("Unauthorized");
		_nonce = nonce;
		_realm = realm;
	}

	/** Gets the nonce from the error response, or null. */
	public STUNNonceAttribute getNonce()
	{
		return _nonce;
	}

	/** Gets the realm from the error response, or null. */
	public STUNRealmAttribute getRealm()
	{
		return _realm;
	}
}
