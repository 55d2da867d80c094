package fm.icelink;

/**
 * STUN error 500 (Server Error).
 */
public class STUNServerErrorException extends STUNException
{
	public STUNServerErrorException()
	{
		super("Server Error");
	}
}
