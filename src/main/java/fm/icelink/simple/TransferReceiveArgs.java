package fm.icelink.simple;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
* Information to pass along to the <code>Transfer.receive</code>
* method.
*/

public class TransferReceiveArgs extends DynamicObject
{
    /**
     * Complete is raised after each delivered message and after a failure, not once per request.
     */
    private ConsumerChain<TransferReceiveCompleteArgs> _onComplete;
    
    /**
     * A timed-out receive is retried by Transfer instead of raising failure, so this handler only
     * sees other errors.
     */
    private ConsumerChain<TransferReceiveFailureArgs> _onFailure;
    
    /**
     * One args object can be queued, retried and reused for several messages, so its handlers may
     * run many times.
     */
    private ConsumerChain<TransferReceiveSuccessArgs> _onSuccess;
    
    /**
     * Gets the <code>complete</code> event handler. This event is
     * dispatched after receiving ends regardless of success or failure.
     */
    public ConsumerChain<TransferReceiveCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }

    /**
     * Gets the <code>failure</code> event handler. This event is
     * dispatched to indicate that receiving failed.
     */
    public ConsumerChain<TransferReceiveFailureArgs> getOnFailure()
    {
        return _onFailure;
    }
    
    /**
     * Gets the <code>success</code> event handler. This event is
     * dispatched to indicate that a message was received. This
     * event may be raised multiple times after each receive
     * request.
     */
    public ConsumerChain<TransferReceiveSuccessArgs> getOnSuccess()
    {
        return _onSuccess;
    }
    
    /**
     * Sets the <code>complete</code> event handler. This event is
     * dispatched after receiving ends regardless of success or failure.
     * @param value The complete event handler.
     */
    public void setOnComplete(ConsumerChain<TransferReceiveCompleteArgs> value)
    {
        _onComplete = value;
    }
    
    /**
     * Sets the <code>failure</code> event handler. This event is
     * dispatched to indicate that receiving failed.
     * @param value The failure event handler.
     */
    public void setOnFailure(ConsumerChain<TransferReceiveFailureArgs> value)
    {
        _onFailure = value;
    }
    
    /**
     * Sets the <code>success</code> event handler. This event is
     * dispatched to indicate that a message was received. This
     * event may be raised multiple times after each receive
     * request.
     * @param value The success event handler.
     */
    public void setOnSuccess(ConsumerChain<TransferReceiveSuccessArgs> value)
    {
        _onSuccess = value;
    }
    
    /**
     * Creates a new <code>TransferReceiveArgs</code> instance.
     */
    public TransferReceiveArgs()
    {
    }
}
