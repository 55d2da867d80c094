package fm.icelink.simple;

import app.chat.DynamicObject;

/**
* Information related to the <code>failure</code> event while sending
* over a transfer server.
*/

public class TransferSendFailureArgs extends DynamicObject
{
	/**
	 * Either thrown while serializing or submitting, in which case timed-out is false, or reported
	 * by the socket's error result.
	 */
	private java.lang.Exception _exception;
    
    private Message _message;

    private Transfer _messageTransfer;
    
    /**
     * Taken from the socket's failure args; false when the failure happened before submission.
     */
    private boolean _timedOut;
    
    /**
     * Gets the exception associated with the failure.
     */
    public java.lang.Exception getException()
    {
        return _exception;
    }
    
    /**
     * Gets the message sending failed for.
     */
    public Message getMessage()
    {
        return _message;
    }
    
    /**
     * Gets the message transfer object you were sending over.
     */
    public Transfer getMessageTransfer()
    {
        return _messageTransfer;
    }

    /**
     * Gets a value indicating whether the send request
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
    void setException(java.lang.Exception value)
    {
    	_exception = value;
    }
    
    /**
     * Sets the message sending failed for.
     * @param value The message sending failed for.
     */
    void setMessage(Message value)
    {
        // The same Message instance given to TransferSendArgs; setters here are package-private.
        _message = value;
    }
    
    /**
     * Sets the message transfer object you were sending over.
     * @param value The message transfer object you were sending over.
     */
    void setMessageTransfer(Transfer value)
    {
    	_messageTransfer = value;
    }
    
    /**
     * Sets a value indicating whether the send request timed out.
     * @param value A value indicating whether the send request timed out.
     */
    void setTimedOut(boolean value)
    {
    	_timedOut = value;
    }
    
    /**
     * Creates a new <code>TransferSendFailureArgs</code> instance.
     */
    public TransferSendFailureArgs()
    {
    }
}
