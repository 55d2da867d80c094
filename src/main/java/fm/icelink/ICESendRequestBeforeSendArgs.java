package fm.icelink;

import app.chat.DynamicObject;

/**
 * Event data raised before each attempt of a STUN request. A handler that sets cancel stops the
 * request without any further callback.
 */
class ICESendRequestBeforeSendArgs extends DynamicObject
{
	private ICEMessageBroker _messageBroker;
	private STUNMessage _request;
	private TransportAddress _address;
	private int _attempt;
	private TransportAddress _turnRelay;
	private boolean _cancel;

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

	public TransportAddress getTurnRelay()
	{
		return _turnRelay;
	}

	void setTurnRelay(TransportAddress value)
	{
		_turnRelay = value;
	}

	public boolean getCancel()
	{
		return _cancel;
	}

	public void setCancel(boolean value)
	{
		_cancel = value;
	}
}
