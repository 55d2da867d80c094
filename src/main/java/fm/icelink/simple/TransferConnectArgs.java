package fm.icelink.simple;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
* Arguments to pass along to the <code>Transfer.connect</code>
* method.
*/

public class TransferConnectArgs extends DynamicObject
{
    /**
     * Copied into the args of every connect event, so handlers can tell which group the attempt
     * was for.
     */
    private String _groupName;
    
    /**
     * Any of the three handlers may be left null; Transfer then skips that event.
     */
    private ConsumerChain<TransferConnectCompleteArgs> _onComplete;

    private ConsumerChain<TransferConnectFailureArgs> _onFailure;

    /**
     * On a failed submission only failure and complete are raised; success is raised only from the
     * socket's success callback.
     */
    private ConsumerChain<TransferConnectSuccessArgs> _onSuccess;
    
    /**
     * Gets the name of the group.
     */
    public String getGroupName()
    {
        return _groupName;
    }

    /**
     * Gets the <code>complete</code> event handler. This event is
     * dispatched after the connection attempt ends regardless of success
     * or failure.
     */
    public ConsumerChain<TransferConnectCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }
    
    /**
     * Gets the <code>failure</code> event handler. This event is
     * dispatched to indicate that the connection attempt failed.
     */
    public ConsumerChain<TransferConnectFailureArgs> getOnFailure()
    {
        return _onFailure;
    }
    
    /**
     * Gets the <code>success</code> event handler. This event is
     * dispatched to indicate that the connection attempt succeeded.
     */
    public ConsumerChain<TransferConnectSuccessArgs> getOnSuccess()
    {
        return _onSuccess;
    }
    
    /**
     * Sets the name of the group.
     * @param value The name of the group.
     */
    public void setGroupName(String value)
    {
        _groupName = value;
    }
    
    /**
     * Sets the <code>complete</code> event handler. This event is
     * dispatched after the connection attempt ends regardless of success
     * or failure.
     * @param value The complete event handler.
     */
    public void setOnComplete(ConsumerChain<TransferConnectCompleteArgs> value)
    {
        _onComplete = value;
    }
    
    /**
     * Sets the <code>failure</code> event handler. This event is
     * dispatched to indicate that the connection attempt failed.
     * @param value The failure event handler.
     */
    public void setOnFailure(ConsumerChain<TransferConnectFailureArgs> value)
    {
        _onFailure = value;
    }
    
    /**
     * Sets the <code>success</code> event handler. This event is
     * dispatched to indicate that the connection attempt succeeded.
     * @param value The success event handler.
     */
    public void setOnSuccess(ConsumerChain<TransferConnectSuccessArgs> value)
    {
        _onSuccess = value;
    }
    
    /**
     * Creates a new <code>TransferConnectArgs</code> instance.
     * @param groupName The name of the group.
     */
    public TransferConnectArgs(String groupName)
    {
        // Stored as given; a null group name is not rejected and is passed through to the events.
        setGroupName(groupName);
    }
}
