package fm.icelink.simple;

import app.chat.DynamicObject;

/**
* Information related to the <code>complete</code> event after
* sending over a transfer server.
*/

public class TransferSendCompleteArgs extends DynamicObject
{
    /**
     * The same Message instance given to TransferSendArgs, so handlers can match the event to
     * their request.
     */
    private Message _message;
    
    private Transfer _messageTransfer;
    
    /**
     * Gets the message sending ended for.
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
     * Sets the message sending ended for.
     * @param value The message sending ended for.
     */
    void setMessage(Message value)
    {
        _message = value;
    }
    
    /**
     * Sets the message transfer object you were sending over.
     * @param value The message transfer object you were sending over.
     */
    void setMessageTransfer(Transfer value)
    {
    	// Package-private; only Transfer fills it in. Complete is raised after success or failure.
    	_messageTransfer = value;
    }
    
    /**
     * Creates a new <code>TransferSendCompleteArgs</code> instance.
     */
    public TransferSendCompleteArgs()
    {
    }
}
