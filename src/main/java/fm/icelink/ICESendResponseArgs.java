package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * A STUN response to send once through a message broker, optionally through a TURN relay, with its
 * callbacks.
 */
class ICESendResponseArgs extends DynamicObject
{
	private STUNMessage _response;
	private TransportAddress _address;
	private TransportAddress _turnRelay;
	private ConsumerChain<ICESendResponseSuccessArgs> _onSuccess;
	private ConsumerChain<ICESendResponseFailureArgs> _onFailure;
	private ConsumerChain<ICESendResponseCompleteArgs> _onComplete;

	public ICESendResponseArgs(STUNMessage response, TransportAddress address)
	{
		_response = response;
		_address = address;
	}

	public STUNMessage getResponse()
	{
		return _response;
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

	public ConsumerChain<ICESendResponseSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(ConsumerChain<ICESendResponseSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public ConsumerChain<ICESendResponseFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(ConsumerChain<ICESendResponseFailureArgs> value)
	{
		_onFailure = value;
	}

	public ConsumerChain<ICESendResponseCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(ConsumerChain<ICESendResponseCompleteArgs> value)
	{
		_onComplete = value;
	}
}
