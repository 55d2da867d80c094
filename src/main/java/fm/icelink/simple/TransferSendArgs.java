package fm.icelink.simple;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
* Information to pass along to the <code>Transfer.send</code>
* method.
*/

public class TransferSendArgs extends DynamicObject
{
    /**
     * Never null once constructed; the setter is private, so the message is fixed for the life of
     * the args.
     */
    private Message _message;

    private ConsumerChain<TransferSendCompleteArgs> _onComplete;

    private ConsumerChain<TransferSendFailureArgs> _onFailure;

    private ConsumerChain<TransferSendSuccessArgs> _onSuccess;
    
    /**
     * Gets the message to send.
     */
    public Message getMessage()
    {
        return _message;
    }
    
    /**
     * Gets the <code>complete</code> event handler. This event is
     * dispatched after sending ends regardless of success or failure.
     */
    public ConsumerChain<TransferSendCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }
    
    /**
     * Gets the <code>failure</code> event handler. This event is
     * dispatched to indicate that sending failed.
     */
    public ConsumerChain<TransferSendFailureArgs> getOnFailure()
    {
        return _onFailure;
    }
    
    /**
     * Gets the <code>success</code> event handler. This event is
     * dispatched to indicate that sending succeeded.
     */
    public ConsumerChain<TransferSendSuccessArgs> getOnSuccess()
    {
        return _onSuccess;
    }
    
    /**
     * Sets the message to send.
     * @param value The message to send.
     */
    private void setMessage(Message value)
    {
        _message = value;
    }
    
    /**
     * Sets the <code>complete</code> event handler. This event is
     * dispatched after sending ends regardless of success or failure.
     * @param value The complete event handler.
     */
    public void setOnComplete(ConsumerChain<TransferSendCompleteArgs> value)
    {
        _onComplete = value;
    }
    
    /**
     * Sets the <code>failure</code> event handler. This event is
     * dispatched to indicate that sending failed.
     * @param value The failure event handler.
     */
    public void setOnFailure(ConsumerChain<TransferSendFailureArgs> value)
    {
        _onFailure = value;
    }
    
    /**
     * Sets the <code>success</code> event handler. This event is
     * dispatched to indicate that sending succeeded.
     * @param value The success event handler.
     */
    public void setOnSuccess(ConsumerChain<TransferSendSuccessArgs> value)
    {
        _onSuccess = value;
    }
    
    /**
     * Creates a new <code>TransferSendArgs</code> instance.
     * @param message The message to send.
     */
    public TransferSendArgs(Message message)
    {
        try
        {
            // Rejecting null here lets Transfer call toBytes on the message without a check of its
            // own.
            if (message == null)
            {
                throw new Exception("message cannot be null.");
            }
            
            setMessage(message);
        }
        catch (Throwable undeclared)
        {
            // rethrow never returns normally; the throw keyword only lets this statement
            // type-check as ending the block.
            throw rethrow(undeclared);
        }
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original exception, checked or not, is
        // thrown as is without a throws clause.
        throw (T) thrown;
    }
}
