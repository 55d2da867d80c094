package fm.icelink.simple;

import app.chat.DynamicObject;

/**
* Information related to the <code>failure</code> event while connecting
* to a transfer server.
*/

public class TransferConnectFailureArgs extends DynamicObject
{
    /**
     * Either the exception thrown while building or submitting the request, or the one from the
     * socket's error result.
     */
    private java.lang.Exception _exception;
    
    /**
     * Copied from the TransferConnectArgs; setters here are package-private and filled only by
     * Transfer.
     */
    private String _groupName;
    
    private Transfer _messageTransfer;
    
    /**
     * Gets the exception associated with the failure.
     */
    public java.lang.Exception getException()
    {
        return _exception;
    }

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
     * Sets the exception associated with the failure.
     * @param value The exception associated with the failure.
     */
    void setException(java.lang.Exception value)
    {
    	_exception = value;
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
