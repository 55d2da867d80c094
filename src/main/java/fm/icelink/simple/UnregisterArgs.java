package fm.icelink.simple;

import chat.BaseHandler;
import app.chat.DynamicObject;

/**
* Arguments when unregistering a client.
*/

public class UnregisterArgs extends DynamicObject
{
	/**
	 * Optional; no code here raises it when null, so callers may leave it unset.
	 */
	private BaseHandler<UnregisterCompleteArgs> _onComplete;
	
	public BaseHandler<UnregisterCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}
	
	public void setOnComplete(BaseHandler<UnregisterCompleteArgs> value)
	{
		_onComplete = value;
	}
	
	public UnregisterArgs()
	{
	}
}
