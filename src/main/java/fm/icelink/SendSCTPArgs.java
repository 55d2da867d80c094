package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * Represents the arguments for sending an SCTP message.
 */
public class SendSCTPArgs extends DynamicObject
{
	private int _channelIndex;
	/**
	 * The index of the SCTP channel to send the message to.
	 * @return This SCTP message will be sent to the channel thus indicated.
	 */
	public int getChannelIndex()
	{
		return _channelIndex;
	}

	private SCTPMessage _message;
	/**
	 * The SCTP message to send.
	 * @return This SCTP message will be sent.
	 */
	public SCTPMessage getMessage()
	{
		return _message;
	}

	private ConsumerChain<SendSCTPCompleteArgs> _onComplete;
	/**
	 * A callback invoked when the data has been sent or it has entered a failure state. This callback will be invoked regardless of the outcome.
	 * @return This callback will be invoked when the data has been sent or entered a failure state.
	 */
	public ConsumerChain<SendSCTPCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	private ConsumerChain<SendSCTPFailureArgs> _onFailure;
	/**
	 * A callback invoked when the data first enters a failure state.
	 * @return This callback will be invoked when the data first entered a failure state.
	 */
	public ConsumerChain<SendSCTPFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	private ConsumerChain<SendSCTPSuccessArgs> _onSuccess;
	/**
	 * A callback invoked when the data has been successfully sent.
	 * @return This callback will be invoked when the data has been successfully sent.
	 */
	public ConsumerChain<SendSCTPSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	private Stream _stream;
	/**
	 * The SCTP stream to send the message via.
	 * @return This SCTP message will be sent via the SCTP stream thus indicated.
	 */
	public Stream getStream()
	{
		return _stream;
	}

	/**
	 * Builds the completion args from the same stream, channel index, message and dynamic
	 * properties as the outcome callbacks. It does nothing when no completion callback is set. It
	 * is private, so it runs only from raiseFailure and raiseSuccess.
	 */
	private void raiseComplete(Conference conference, Link link)
	{
		ConsumerChain<SendSCTPCompleteArgs> onComplete = getOnComplete();
		if (onComplete != null)
		{
			SendSCTPCompleteArgs completeArgs = new SendSCTPCompleteArgs();
			completeArgs.setConference(conference);
			completeArgs.setLink(link);
			completeArgs.setStream(getStream());
			completeArgs.setChannelIndex(getChannelIndex());
			completeArgs.setMessage(getMessage());
			// The dynamic properties set on this request are passed on, so caller state attached
			// here is visible inside the callback.
			completeArgs.setDynamicProperties(super.getDynamicProperties());
			onComplete.invoke(completeArgs);
		}
	}

	/**
	 * Reports a failed send. The failure callback runs first, then the completion callback. The
	 * completion callback still runs when no failure callback is set. The exception is passed on
	 * as given, including null.
	 */
	void raiseFailure(Conference conference, Link link, Exception exception)
	{
		ConsumerChain<SendSCTPFailureArgs> onFailure = getOnFailure();
		if (onFailure != null)
		{
			SendSCTPFailureArgs failureArgs = new SendSCTPFailureArgs();
			failureArgs.setConference(conference);
			failureArgs.setLink(link);
			failureArgs.setStream(getStream());
			failureArgs.setChannelIndex(getChannelIndex());
			failureArgs.setMessage(getMessage());
			failureArgs.setDynamicProperties(super.getDynamicProperties());
			failureArgs.setException(exception);
			onFailure.invoke(failureArgs);
		}
		// Runs after the failure callback has returned, so handlers see the outcome before
		// completion.
		raiseComplete(conference, link);
	}

	/**
	 * Mirrors raiseFailure: the success callback first, then completion, each skipped only if its
	 * own callback is null.
	 */
	void raiseSuccess(Conference conference, Link link)
	{
		ConsumerChain<SendSCTPSuccessArgs> onSuccess = getOnSuccess();
		if (onSuccess != null)
		{
			SendSCTPSuccessArgs successArgs = new SendSCTPSuccessArgs();
			successArgs.setConference(conference);
			successArgs.setLink(link);
			successArgs.setStream(getStream());
			successArgs.setChannelIndex(getChannelIndex());
			successArgs.setMessage(getMessage());
			successArgs.setDynamicProperties(super.getDynamicProperties());
			onSuccess.invoke(successArgs);
		}
		raiseComplete(conference, link);
	}

	/**
	 * All callbacks start null. A request built only through this constructor is sent without any
	 * notification.
	 */
	public SendSCTPArgs(Stream stream, int channelIndex, SCTPMessage message)
	{
		this.setStream(stream);
		this.setChannelIndex(channelIndex);
		this.setMessage(message);
	}

	/**
	 * Sets the SCTP channel index to send the message to.
	 * @param value The SCTP message will be sent to the channel thus indicated.
	 */
	public void setChannelIndex(int value)
	{
		_channelIndex = value;
	}

	/**
	 * Sets the SCTP message to send.
	 * @param value This SCTP message will be sent.
	 */
	public void setMessage(SCTPMessage value)
	{
		_message = value;
	}

	/**
	 * Sets a callback invoked when the data has been sent or it has entered a failure state. This callback will be invoked regardless of the outcome.
	 * @param value This callback will be invoked when the data has been sent or entered a failure state.
	 */
	public void setOnComplete(ConsumerChain<SendSCTPCompleteArgs> value)
	{
		_onComplete = value;
	}

	/**
	 * Sets a callback invoked when the data first enters a failure state.
	 * @param value This callback will be invoked when the data first entered a failure state.
	 */
	public void setOnFailure(ConsumerChain<SendSCTPFailureArgs> value)
	{
		_onFailure = value;
	}

	/**
	 * Sets a callback invoked when the data has been successfully sent.
	 * @param value This callback will be invoked when the data has been successfully sent.
	 */
	public void setOnSuccess(ConsumerChain<SendSCTPSuccessArgs> value)
	{
		_onSuccess = value;
	}

	/**
	 * Sets the SCTP stream to send the message via.
	 * @param value This SCTP message will be sent via the SCTP stream thus indicated.
	 */
	public void setStream(Stream value)
	{
		_stream = value;
	}
}
