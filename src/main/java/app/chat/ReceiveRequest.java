/*
 * Describes one receive: its tag and the three callbacks UdpSocket uses to report the result. Data
 * arrives through onData, failures through onError, and onComplete follows either one; a callback
 * left null is skipped. The tag is copied onto every event built from this request.
 */
package app.chat;

public class ReceiveRequest extends DynamicObject
{
	private ConsumerChain<ReceiveCompleteArgs> onComplete;
	public ConsumerChain<ReceiveCompleteArgs> getOnComplete()
	{
		return onComplete;
	}

	private ConsumerChain<ReceiveErrorArgs> onError;
	public ConsumerChain<ReceiveErrorArgs> getOnError()
	{
		return onError;
	}

	private ConsumerChain<ReceiveDataArgs> onData;
	public ConsumerChain<ReceiveDataArgs> getOnData()
	{
		return onData;
	}

	private Object tag;
	public Object getTag()
	{
		return tag;
	}

	public void setOnComplete(ConsumerChain<ReceiveCompleteArgs> value)
	{
		onComplete = value;
	}

	public void setOnError(ConsumerChain<ReceiveErrorArgs> value)
	{
		onError = value;
	}

	public void setOnData(ConsumerChain<ReceiveDataArgs> value)
	{
		onData = value;
	}

	public void setTag(Object value)
	{
		tag = value;
	}

	public ReceiveRequest(Object tag)
	{
		setTag(tag);
	}
}
