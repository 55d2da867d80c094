package fm.icelink.simple;

import app.chat.DynamicObject;

/**
* Information related to the <code>success</code> event when sending
* over a transfer server.
*/

public class TransferSendSuccessArgs extends DynamicObject
{
    /**
     * The same Message instance given to TransferSendArgs; setters here are package-private and
     * filled only by Transfer.
     */
    private Message _message;

    private Transfer _messageTransfer;
    
    /**
     * Gets the message successfully sent.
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
     * Sets the message successfully sent.
     * @param value The message successfully sent.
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
    	_messageTransfer = value;
    }
    
    /**
     * Creates a new <code>TransferSendSuccessArgs</code> instance.
     */
    public TransferSendSuccessArgs()
    {
    }
}
