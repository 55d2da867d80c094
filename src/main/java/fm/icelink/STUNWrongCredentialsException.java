package fm.icelink;

/**
 * STUN error 441 (Wrong Credentials).
 */
public class STUNWrongCredentialsException extends STUNException
{
	public STUNWrongCredentialsException()
	{
		super("Wrong Credentials");
	}
}
