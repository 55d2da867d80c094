package fm.icelink;

/**
 * The Send indication (and, after processing, the allocation it went through) carried by ServerEventArgs.
 */
public class SendInfo
{
	private STUNMessage _request;
	private TURNAllocation _allocation;

	/**
	 * Creates the holder raised before the request is processed.
	 */
	public SendInfo(STUNMessage request)
	{
		this(request, null);
	}

	/**
	 * Creates the holder raised after the request is processed.
	 */
	public SendInfo(STUNMessage request, TURNAllocation allocation)
	{
		_request = request;
		_allocation = allocation;
	}

	public STUNMessage getRequest()
	{
		return _request;
	}

	/** Gets the allocation, or null before processing. */
	public TURNAllocation getAllocation()
	{
		return _allocation;
	}
}
