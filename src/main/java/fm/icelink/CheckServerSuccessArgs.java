package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents the arguments passed to a check server success handler.
 */
public class CheckServerSuccessArgs extends DynamicObject {

    /**
     * Gets the public IP address.
     */
    public String getPublicIPAddress() { return _publicIPAddress; }
    /**
     * Null, and the ports 0, until set by package code.
     */
    private String _publicIPAddress;

    /**
     * Gets the public port.
     */
    public int getPublicPort() { return _publicPort; }
    private int _publicPort;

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
     * These setters are package-private, so handlers receive the arguments read-only. Only
     * fm.icelink code fills the public and server endpoints.
     */
    void setPublicIPAddress(String value) { _publicIPAddress = value; }

    void setPublicPort(int value) { _publicPort = value; }

    void setServerIPAddress(String value) { _serverIPAddress = value; }

    void setServerPort(int value) { _serverPort = value; }

    void setTimeout(int value) { _timeout = value; }
}
