package fm.icelink;

/**
 * An error response that carries no usable ERROR-CODE.
 */
public class STUNInvalidErrorCodeException extends STUNException
{
	public STUNInvalidErrorCodeException(String message)
	{
		super(message);
	}
}
