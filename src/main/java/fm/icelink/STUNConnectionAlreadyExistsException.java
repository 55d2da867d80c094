package fm.icelink;

/**
 * STUN error 446 (Connection Already Exists).
 */
public class STUNConnectionAlreadyExistsException extends STUNException
{
	public STUNConnectionAlreadyExistsException()
	{
		super("Connection Already Exists");
	}
}
