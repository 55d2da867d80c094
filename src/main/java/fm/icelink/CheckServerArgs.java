package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;
import app.chat.Strings;

/**
 * Represents the arguments passed to a check server request.
 */
public class CheckServerArgs extends DynamicObject {

    public CheckServerArgs(String serverIPAddress, int serverPort) {
        setServerIPAddress(serverIPAddress);
        setServerPort(serverPort);
        // The timeout defaults to 5000 ms. Both handler chains stay null until they are set.
        setTimeout(5000);
    }

    /**
     * Gets a flag indicating whether or not the specified IP address is an IPv6 address.
     */
    public boolean getIpv6() {
        String ipAddress = getServerIPAddress();
        // A null or empty address gives false without consulting LocalNetwork.
        if (Strings.isNullOrEmpty(ipAddress)) {
            return false;
        }

        AddressType addressType = LocalNetwork.getAddressType(ipAddress);
        // On the non-null branch, only an address whose type equals AddressType.IPv6 gives true.
        return addressType != null ? addressType.equals(AddressType.IPv6) : AddressType.IPv6 == null;
    }

    /**
     * Gets the handler chain called if an error occurs while checking the server.
     */
    public ConsumerChain<CheckServerFailureArgs> getOnFailure() { return _onFailure; }
    private ConsumerChain<CheckServerFailureArgs> _onFailure;

    /**
     * Gets the handler chain called if the server is successfully checked.
     */
    public ConsumerChain<CheckServerSuccessArgs> getOnSuccess() { return _onSuccess; }
    private ConsumerChain<CheckServerSuccessArgs> _onSuccess;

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
     * Sets the handler chain called if an error occurs while checking the server.
     */
    public void setOnFailure(ConsumerChain<CheckServerFailureArgs> value) { _onFailure = value; }

    /**
     * Sets the handler chain called if the server is successfully checked.
     */
    public void setOnSuccess(ConsumerChain<CheckServerSuccessArgs> value) { _onSuccess = value; }

    /**
     * Sets the server IP address.
     */
    public void setServerIPAddress(String value) { _serverIPAddress = value; }

    /**
     * Sets the server port.
     */
    public void setServerPort(int value) { _serverPort = value; }

    /**
     * Sets the timeout, in milliseconds.
     */
    public void setTimeout(int value) { _timeout = value; }
}
