package fm.icelink;

/**
 * STUN error 438 (Stale Nonce). The error response carries the nonce and realm to retry with.
 */
public class STUNStaleNonceException extends STUNException
{
	private STUNNonceAttribute _nonce;
	private STUNRealmAttribute _realm;

	public STUNStaleNonceException()
	{
		this(null, null);
	}

	public STUNStaleNonceException(STUNNonceAttribute nonce, STUNRealmAttribute realm)
	{
		super("Stale Nonce");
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
