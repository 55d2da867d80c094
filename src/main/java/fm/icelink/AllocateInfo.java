package fm.icelink;

/**
 * The Allocate request (and, after processing, its response) carried by ServerEventArgs.
 */
public class AllocateInfo
{
	private STUNMessage _request;
	private STUNMessage _response;

	/**
	 * Creates the holder raised before the request is processed.
	 */
	public AllocateInfo(STUNMessage request)
	{
		this(request, null);
	}

	/**
	 * Creates the holder raised after the request is processed.
	 */
	public AllocateInfo(STUNMessage request, STUNMessage response)
	{
		_request = request;
		_response = response;
	}

	public STUNMessage getRequest()
	{
		return _request;
	}

	/** Gets the response, or null before processing. */
	public STUNMessage getResponse()
	{
		return _response;
	}
}
