package fm.icelink;

/**
 * STUN error 437 (Allocation Mismatch).
 */
public class STUNAllocationMismatchException extends STUNException
{
	public STUNAllocationMismatchException()
	{
		super("Allocation Mismatch");
	}
}
