package fm.icelink;

/**
 * A response whose transaction id does not match the request.
 */
public class STUNInvalidTransactionIdException extends STUNException
{
	public STUNInvalidTransactionIdException(String message)
	{
		super(message);
	}
}
