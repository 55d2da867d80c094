package fm.icelink.simple;

import app.chat.DynamicObject;

/**
* Information related to the <code>success</code> event after
* connecting to a transfer server.
*/

public class TransferConnectSuccessArgs extends DynamicObject
{
    /**
     * Copied from the TransferConnectArgs; setters are package-private and filled only by
     * Transfer.
     */
    private String _groupName;

    private Transfer _messageTransfer;
    
    /**
     * Gets the name of the group you connected to.
     */
    public String getGroupName()
    {
        return _groupName;
    }

    /**
     * Gets the message transfer object you were connecting to.
     */
    public Transfer getMessageTransfer()
    {
        return _messageTransfer;
    }
    
    /**
     * Sets the name of the group you connected to.
     * @param value The name of the group you connected to.
     */
    void setGroupName(String value)
    {
        _groupName = value;
    }
    
    /**
     * Sets the message transfer object you were connecting to.
     * @param value The message transfer object you were connecting to.
     */
    void setMessageTransfer(Transfer value)
    {
    	_messageTransfer = value;
    }
}
