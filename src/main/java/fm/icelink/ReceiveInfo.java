package fm.icelink;

/**
 * The Data indication about to be relayed to a client, and its allocation, carried by
 * ServerEventArgs.
 */
public class ReceiveInfo
{
	private STUNMessage _indication;
	private TURNAllocation _allocation;

	public ReceiveInfo(STUNMessage indication, TURNAllocation allocation)
	{
		_indication = indication;
		_allocation = allocation;
	}

	public STUNMessage getIndication()
	{
		return _indication;
	}

	public TURNAllocation getAllocation()
	{
		return _allocation;
	}
}
