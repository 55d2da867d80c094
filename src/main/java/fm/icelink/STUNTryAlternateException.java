package fm.icelink;

/**
 * STUN error 300 (Try Alternate): the response names another server to use.
 */
public class STUNTryAlternateException extends STUNException
{
	private STUNAlternateServerAttribute _alternateServer;

	public STUNTryAlternateException(STUNAlternateServerAttribute alternateServer)
	{
		super("Try Alternate");
		_alternateServer = alternateServer;
	}

	/** Gets the alternate server from the error response, or null. */
	public STUNAlternateServerAttribute getAlternateServer()
	{
		return _alternateServer;
	}
}
