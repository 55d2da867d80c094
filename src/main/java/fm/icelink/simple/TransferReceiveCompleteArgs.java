package fm.icelink.simple;

import app.chat.DynamicObject;

/**
* Information related to the <code>complete</code> event after
* receiving on a transfer server.
*/

public class TransferReceiveCompleteArgs extends DynamicObject
{
    /**
     * Setter is package-private; only Transfer fills it in, once per event raised.
     */
    private Transfer _messageTransfer;
    
    /**
     * Gets the message transfer object you were receiving on.
     */
    public Transfer getMessageTransfer()
    {
        return _messageTransfer;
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
     * Creates a new <code>TransferReceiveCompleteArgs</code> instance.
     */
    public TransferReceiveCompleteArgs()
    {
    }
}
