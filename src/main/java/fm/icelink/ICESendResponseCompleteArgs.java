package fm.icelink;

import app.chat.DynamicObject;

/**
 * Event data for a STUN response that was sent or failed. Setters are package-private, so handlers
 * only read it.
 */
class ICESendResponseCompleteArgs extends DynamicObject
{
	private STUNMessage _response;
	private TransportAddress _address;
	private TransportAddress _turnRelay;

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
}
