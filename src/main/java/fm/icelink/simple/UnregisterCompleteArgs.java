/*
 * Completion data for an unregister call: the client and any exception, set within the package
 * through package-private setters and read by handlers through public getters.
 */
package fm.icelink.simple;

import app.chat.DynamicObject;

public class UnregisterCompleteArgs extends DynamicObject
{
    private Client _client;
    
    private Exception _exception;
	
	public Client getClient()
	{
		return _client;
	}
    
    public Exception getException()
    {
        return _exception;
    }
	
	void setClient(Client value)
	{
		_client = value;
	}
    
    void setException(Exception value)
    {
        _exception = value;
    }
	
	public UnregisterCompleteArgs()
	{
	}
}
