package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents the arguments passed to a check server failure handler.
 */
public class CheckServerFailureArgs extends DynamicObject {

    /**
     * Gets the exception that was thrown, if any.
     */
    public Exception getException() { return _exception; }
    /**
     * Null unless the failure was caused by an exception.
     */
    private Exception _exception;

    /**
     * Gets the server IP address.
     */
    public String getServerIPAddress() { return _serverIPAddress; }
    private String _serverIPAddress;

    /**
     * Gets the server port.
     */
    public int getServerPort() { return _serverPort; }
    private int _serverPort;

    /**
     * Gets the timeout, in milliseconds.
     */
    public int getTimeout() { return _timeout; }
    private int _timeout;

    /**
     * These setters are package-private, so only fm.icelink code fills these arguments; handlers
     * can only read them.
     */
    void setException(Exception value) { _exception = value; }

    void setServerIPAddress(String value) { _serverIPAddress = value; }

    void setServerPort(int value) { _serverPort = value; }

    void setTimeout(int value) { _timeout = value; }
}
