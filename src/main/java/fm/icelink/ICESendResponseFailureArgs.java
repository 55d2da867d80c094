package fm.icelink;

import app.chat.DynamicObject;

/**
 * Event data for a STUN response that could not be sent. Setters are package-private, so handlers
 * only read it.
 */
class ICESendResponseFailureArgs extends DynamicObject
{
	private STUNMessage _response;
	private TransportAddress _address;
	private TransportAddress _turnRelay;
	private Exception _exception;

	public STUNMessage getResponse()
	{
		return _response;
	}

	void setResponse(STUNMessage value)
	{
		_response = value;
	}

	public TransportAddress getAddress()
	{
		return _address;
	}

	void setAddress(TransportAddress value)
	{
		_address = value;
	}

	public TransportAddress getTurnRelay()
	{
		return _turnRelay;
	}

	void setTurnRelay(TransportAddress value)
	{
		_turnRelay = value;
	}

	public Exception getException()
	{
		return _exception;
	}

	void setException(Exception value)
	{
		_exception = value;
	}
}
