package fm.icelink;

/**
 * The connection data line (RFC 4566 section 5.7): "c=IN IP4|IP6 address".
 */
public class SDPConnectionData
{
    private String _networkType = "IN";
    private String _addressType;
    private String _connectionAddress;

    public SDPConnectionData(String connectionAddress)
    {
        update(connectionAddress);
    }

    /**
     * IP6 for an address with a colon, IP4 otherwise.
     */
    static String getAddressType(String address)
    {
        return address != null && address.indexOf(':') >= 0 ? "IP6" : "IP4";
    }

    /**
     * Parses the text after "c=".
     */
    public static SDPConnectionData parse(String s)
    {
        String[] parts = s.trim().split(" +");
        SDPConnectionData connectionData = new SDPConnectionData(parts[2]);
        connectionData._networkType = parts[0];
        connectionData._addressType = parts[1];
        return connectionData;
    }

    /**
     * Sets the address and the address type that goes with it.
     */
    public void update(String connectionAddress)
    {
        _connectionAddress = connectionAddress;
        _addressType = getAddressType(connectionAddress);
    }

    /**
     * The text after "c=".
     */
    @Override
    public String toString()
    {
        return _networkType + " " + _addressType + " " + _connectionAddress;
    }
}
