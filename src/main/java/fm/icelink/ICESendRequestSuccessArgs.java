/*
 * Holds the outcome of a send request that got a response: the request and the response, the local
 * and remote addresses, the attempt number against the maximum, how many packets were discarded,
 * the broker and any TURN relay address. Values come in through package-private setters and go out
 * through public getters, and the empty constructor leaves every field null or zero.
 */
package fm.icelink;

import app.chat.DynamicObject;

class ICESendRequestSuccessArgs extends DynamicObject
{
	public TransportAddress getAddress()
	{
		return this._address;
	}

	private TransportAddress _address;

	public int getAttempt()
	{
		return this._attempt;
	}

	private int _attempt;

	public int getDiscardedPacketCount()
	{
		return this._discardedPacketCount;
	}

	/**
	 * A plain count with no bounds check; it stays zero unless package code sets it.
	 */
	private int _discardedPacketCount;

	public int getMaxAttempts()
	{
		return this._maxAttempts;
	}

	private int _maxAttempts;

	public ICEMessageBroker getMessageBroker()
	{
		return this._messageBroker;
	}

	private ICEMessageBroker _messageBroker;

	public TransportAddress getRemoteAddress()
	{
		return this._remoteAddress;
	}

	private TransportAddress _remoteAddress;

	public STUNMessage getRequest()
	{
		return this._request;
	}

	private STUNMessage _request;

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

	public ICESendRequestSuccessArgs()
	{

	}

	void setAddress(TransportAddress value)
	{
		this._address = value;
	}

	void setAttempt(int value)
	{
		this._attempt = value;
	}

	void setDiscardedPacketCount(int value)
	{
		this._discardedPacketCount = value;
	}

	void setMaxAttempts(int value)
	{
		this._maxAttempts = value;
	}

	void setMessageBroker(ICEMessageBroker value)
	{
		this._messageBroker = value;
	}

	void setRemoteAddress(TransportAddress value)
	{
		this._remoteAddress = value;
	}

	void setRequest(STUNMessage value)
	{
		this._request = value;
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
