/*
 * Event data for the close complete handler; Transfer sets itself through the package-private
 * setter before invoking it.
 */
package fm.icelink.simple;

import app.chat.DynamicObject;

public class TransferCloseCompleteArgs extends DynamicObject
{
    private Transfer _messageTransfer;
    
    public Transfer getMessageTransfer()
    {
        return _messageTransfer;
    }

    void setMessageTransfer(Transfer value)
    {
        _messageTransfer = value;
    }
    
    public TransferCloseCompleteArgs()
    {
    }
}
