package fm.icelink;

/**
 * An error response whose code is not one of the known codes; it keeps the code.
 */
public class STUNUnknownErrorCodeException extends STUNException
{
	private int _errorCode;

	public STUNUnknownErrorCodeException(String message, int errorCode)
	{
		super(message);
		_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return _errorCode;
	}
}
