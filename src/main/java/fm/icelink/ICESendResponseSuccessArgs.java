/*
 * Carries a sent response with its target address and any TURN relay address; fields start null
 * and only package code can set them.
 */
package fm.icelink;

import app.chat.DynamicObject;

class ICESendResponseSuccessArgs extends DynamicObject
{
	public TransportAddress getAddress()
	{
		return this._address;
	}

	private TransportAddress _address;

	public STUNMessage getResponse()
	{
		return this._response;
	}

	private STUNMessage _response;

	public TransportAddress getTurnRelay()
	{
		return this._turnRelay;
	}

	private TransportAddress _turnRelay;

	public ICESendResponseSuccessArgs()
	{

	}

	void setAddress(TransportAddress value)
	{
		this._address = value;
	}

	void setResponse(STUNMessage value)
	{
		this._response = value;
	}

	void setTurnRelay(TransportAddress value)
	{
		this._turnRelay = value;
	}

}
