package fm.icelink;

/**
 * The TURN-TCP Connect request (and, after processing, its response) carried by ServerEventArgs.
 */
public class ConnectInfo
{
	private STUNMessage _request;
	private STUNMessage _response;

	/**
	 * Creates the holder raised before the request is processed.
	 */
	public ConnectInfo(STUNMessage request)
	{
		this(request, null);
	}

	/**
	 * Creates the holder raised after the request is processed.
	 */
	public ConnectInfo(STUNMessage request, STUNMessage response)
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
