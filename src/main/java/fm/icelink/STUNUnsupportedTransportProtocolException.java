package fm.icelink;

/**
 * STUN error 442 (Unsupported Transport Protocol).
 */
public class STUNUnsupportedTransportProtocolException extends STUNException
{
	public STUNUnsupportedTransportProtocolException()
	{
		super("Unsupported Transport Protocol");
	}
}
