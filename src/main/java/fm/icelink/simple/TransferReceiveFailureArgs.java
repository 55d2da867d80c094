package fm.icelink.simple;

import app.chat.DynamicObject;

/**
* Information related to the <code>failure</code> event while receiving
* on a transfer server.
*/

public class TransferReceiveFailureArgs extends DynamicObject
{
	/**
	 * Either thrown while building or submitting the request, or taken from the socket's error
	 * result.
	 */
	private Exception _exception;
    
    private Transfer _messageTransfer;
    
    /**
     * Timed-out receives are retried rather than reported, so this is false in every event
     * Transfer raises.
     */
    private boolean _timedOut;
    
    /**
     * Gets the exception associated with the failure.
     */
    public Exception getException()
    {
        return _exception;
    }
    
    /**
     * Gets the message transfer you were receiving on.
     */
    public Transfer getMessageTransfer()
    {
        return _messageTransfer;
    }

    /**
     * Gets a value indicating whether the receive request
     * timed out.
     */
    public boolean getTimedOut()
    {
        return _timedOut;
    }
    
    /**
     * Sets the exception associated with the failure.
     * @param value The exception associated with the failure.
     */
    void setException(Exception value)
    {
    	_exception = value;
    }
    
    /**
     * Sets the message transfer object you were receiving on.
     * @param value The message transfer object you were receiving on.
     */
    void setMessageTransfer(Transfer value)
    {
    	_messageTransfer = value;
    }
    
    /**
     * Sets a value indicating whether the receive request timed out.
     * @param value A value indicating whether the receive request timed out.
     */
    void setTimedOut(boolean value)
    {
    	_timedOut = value;
    }
    
    /**
     * Creates a new <code>TransferReceiveFailureArgs</code> instance.
     */
    public TransferReceiveFailureArgs()
    {
    }
}
