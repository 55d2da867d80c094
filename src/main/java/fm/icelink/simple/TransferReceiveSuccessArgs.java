package fm.icelink.simple;

import app.chat.DynamicObject;

/**
* Information related to the <code>success</code> event when receiving
* on a transfer server.
*/

public class TransferReceiveSuccessArgs extends DynamicObject
{
    /**
     * One event is raised per message parsed, so a single receive can deliver several of these.
     */
    private Message _message;
    
    private Transfer _messageTransfer;

    /**
     * Gets the message received.
     */
    public Message getMessage()
    {
        return _message;
    }
    
    /**
     * Gets the message transfer object you were receiving on.
     */
    public Transfer getMessageTransfer()
    {
        return _messageTransfer;
    }
    
    /**
     * Sets the message received.
     * @param value The message received.
     */
    void setMessage(Message value)
    {
        _message = value;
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
     * Creates a new <code>TransferReceiveSuccessArgs</code> instance.
     */
    public TransferReceiveSuccessArgs()
    {
    }
}
