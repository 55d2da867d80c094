package fm.icelink;

/**
 * STUN error 447 (Connection Timeout or Failure).
 */
public class STUNConnectionTimeoutOrFailureException extends STUNException
{
	public STUNConnectionTimeoutOrFailureException()
	{
		super("Connection Timeout or Failure");
	}
}
