/*
 * Holds only the completion handler for an unregister call, set through the public setter because
 * the constructor takes nothing.
 */
package fm.icelink.simple;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
* Arguments when unregistering a client.
*/

public class UnregisterArgs extends DynamicObject
{
	private ConsumerChain<UnregisterCompleteArgs> _onComplete;
	
	public ConsumerChain<UnregisterCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}
	
	public void setOnComplete(ConsumerChain<UnregisterCompleteArgs> value)
	{
		_onComplete = value;
	}
	
	public UnregisterArgs()
	{
	}
}
