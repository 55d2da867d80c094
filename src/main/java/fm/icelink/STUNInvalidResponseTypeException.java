package fm.icelink;

/**
 * A response whose method does not match the request.
 */
public class STUNInvalidResponseTypeException extends STUNException
{
	public STUNInvalidResponseTypeException(String message)
	{
		super(message);
	}
}
