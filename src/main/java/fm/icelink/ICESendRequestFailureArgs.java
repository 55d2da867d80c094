/*
 * Holds the details of a send request that failed: the target address, the attempt number and
 * maximum, the exception, the broker, the request and any TURN relay address. Getters are public
 * but every setter is package-private, so only code in this package fills the object in.
 */
package fm.icelink;

import app.chat.DynamicObject;

class ICESendRequestFailureArgs extends DynamicObject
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

	public Exception getException()
	{
		return this._exception;
	}

	private Exception _exception;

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

	public STUNMessage getRequest()
	{
		return this._request;
	}

	private STUNMessage _request;

	public boolean getStopped()
	{
		return this._stopped;
	}

	/**
	 * This flag is set after construction like the others, since the constructor assigns nothing
	 * and every field starts null, zero or false.
	 */
	void setStopped(boolean value)
	{
		this._stopped = value;
	}

	private boolean _stopped;

	public TransportAddress getTurnRelay()
	{
		return this._turnRelay;
	}

	private TransportAddress _turnRelay;

	public ICESendRequestFailureArgs()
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

	void setException(Exception value)
	{
		this._exception = value;
	}

	void setMaxAttempts(int value)
	{
		this._maxAttempts = value;
	}

	void setMessageBroker(ICEMessageBroker value)
	{
		this._messageBroker = value;
	}

	void setRequest(STUNMessage value)
	{
		this._request = value;
	}

	void setTurnRelay(TransportAddress value)
	{
		this._turnRelay = value;
	}

}
