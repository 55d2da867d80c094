package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * A STUN request to send through a message broker, with its retransmission state and callbacks. The
 * broker retransmits with a doubling timeout until a response arrives or the attempt reaches the
 * maximum.
 */
class ICESendRequestArgs extends DynamicObject
{
	private STUNMessage _request;
	private TransportAddress _address;
	private TransportAddress _turnRelay;
	private int _attempt;
	private int _maxAttempts = 7;
	private ConsumerChain<ICESendRequestBeforeSendArgs> _onBeforeSend;
	private ConsumerChain<ICESendRequestSuccessArgs> _onSuccess;
	private ConsumerChain<ICESendRequestFailureArgs> _onFailure;
	private ConsumerChain<ICESendRequestCompleteArgs> _onComplete;

	public ICESendRequestArgs(STUNMessage request, TransportAddress address)
	{
		_request = request;
		_address = address;
	}

	public STUNMessage getRequest()
	{
		return _request;
	}

	public TransportAddress getAddress()
	{
		return _address;
	}

	public TransportAddress getTurnRelay()
	{
		return _turnRelay;
	}

	public void setTurnRelay(TransportAddress value)
	{
		_turnRelay = value;
	}

	public int getAttempt()
	{
		return _attempt;
	}

	public void setAttempt(int value)
	{
		_attempt = value;
	}

	/**
	 * Seven attempts unless set, the retransmission count RFC 5389 7.2.1 recommends (Rc).
	 */
	public int getMaxAttempts()
	{
		return _maxAttempts;
	}

	public void setMaxAttempts(int value)
	{
		_maxAttempts = value;
	}

	public ConsumerChain<ICESendRequestBeforeSendArgs> getOnBeforeSend()
	{
		return _onBeforeSend;
	}

	public void setOnBeforeSend(ConsumerChain<ICESendRequestBeforeSendArgs> value)
	{
		_onBeforeSend = value;
	}

	public ConsumerChain<ICESendRequestSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(ConsumerChain<ICESendRequestSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public ConsumerChain<ICESendRequestFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(ConsumerChain<ICESendRequestFailureArgs> value)
	{
		_onFailure = value;
	}

	public ConsumerChain<ICESendRequestCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(ConsumerChain<ICESendRequestCompleteArgs> value)
	{
		_onComplete = value;
	}
}
