package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * Represents a signal provider's stop arguments.
 */
public class StopArgs extends DynamicObject
{
	/**
	 * Each callback starts null and is only stored here. Whether and when each one runs is up to
	 * the SignalProvider that receives these args.
	 */
	private ConsumerChain<StopCompleteArgs> _onComplete;
	/**
	 * A callback invoked when the request has been completed or it has entered a failure state. This callback will be invoked regardless of the outcome.
	 * @return This callback will be invoked when the request has been completed or it has entered a failure state.
	 */
	public ConsumerChain<StopCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	/**
	 * The failure callback is meant for the first failure only, per its description.
	 */
	private ConsumerChain<StopFailureArgs> _onFailure;
	/**
	 * A callback invoked when the request first enters a failure state.
	 * @return This callback will be invoked when the request first entered a failure state.
	 */
	public ConsumerChain<StopFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	/**
	 * This may stay null. Nothing in this class requires any callback to be set.
	 */
	private ConsumerChain<StopSuccessArgs> _onSuccess;
	/**
	 * A callback invoked when the request has been successful.
	 * @return This callback will be invoked when the request has been successful.
	 */
	public ConsumerChain<StopSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * Sets a callback invoked when the request has been completed or it has entered a failure state. This callback will be invoked regardless of the outcome.
	 * @param value This callback will be invoked when the request has been completed or it has entered a failure state.
	 */
	public void setOnComplete(ConsumerChain<StopCompleteArgs> value)
	{
		_onComplete = value;
	}

	/**
	 * Sets a callback invoked when the request first enters a failure state.
	 * @param value This callback will be invoked when the request first entered a failure state.
	 */
	public void setOnFailure(ConsumerChain<StopFailureArgs> value)
	{
		_onFailure = value;
	}

	/**
	 * Sets a callback invoked when the request has been successful.
	 * @param value This callback will be invoked when the request has been successful.
	 */
	public void setOnSuccess(ConsumerChain<StopSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
