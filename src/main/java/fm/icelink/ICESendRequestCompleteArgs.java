package fm.icelink;

import app.chat.DynamicObject;

/**
 * Event data for a STUN request that ended, after its success or failure. Setters are package-
 * private, so handlers only read it.
 */
class ICESendRequestCompleteArgs extends DynamicObject
{
	private ICEMessageBroker _messageBroker;
	private STUNMessage _request;
	private TransportAddress _address;
	private int _attempt;
	private int _maxAttempts;
	private TransportAddress _turnRelay;

	public ICEMessageBroker getMessageBroker()
	{
		return _messageBroker;
	}

	void setMessageBroker(ICEMessageBroker value)
	{
		_messageBroker = value;
	}

	public STUNMessage getRequest()
	{
		return _request;
	}

	void setRequest(STUNMessage value)
	{
		_request = value;
	}

	public TransportAddress getAddress()
	{
		return _address;
	}

	void setAddress(TransportAddress value)
	{
		_address = value;
	}

	public int getAttempt()
	{
		return _attempt;
	}

	void setAttempt(int value)
	{
		_attempt = value;
	}

	public int getMaxAttempts()
	{
		return _maxAttempts;
	}

	void setMaxAttempts(int value)
	{
		_maxAttempts = value;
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
