package fm.icelink;

/**
 * STUN error 400 (Bad Request).
 */
public class STUNBadRequestException extends STUNException
{
	public STUNBadRequestException()
	{
		super("Bad Request");
	}
}
