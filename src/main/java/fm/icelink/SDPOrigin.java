package fm.icelink;

/**
 * The origin line (RFC 4566 section 5.2): "o=username sess-id sess-version IN IP4|IP6 address".
 */
public class SDPOrigin
{
    private String _username = "-";
    private String _sessionId;
    private String _sessionVersion = "0";
    private String _networkType = "IN";
    private String _addressType;
    private String _unicastAddress;

    /**
     * A new origin with no username, a session id from the current NTP time (as RFC 4566
     * suggests) and version 0.
     */
    public SDPOrigin(String unicastAddress)
    {
        _sessionId = Long.toString(NetworkTimeProtocol.dateTimeToNTP(new java.util.Date()) >>> 1);
        _unicastAddress = unicastAddress;
        _addressType = SDPConnectionData.getAddressType(unicastAddress);
    }

    /**
     * Parses the text after "o=".
     */
    public static SDPOrigin parse(String s)
    {
        String[] parts = s.trim().split(" +");
        SDPOrigin origin = new SDPOrigin(parts[5]);
        origin._username = parts[0];
        origin._sessionId = parts[1];
        origin._sessionVersion = parts[2];
        origin._networkType = parts[3];
        origin._addressType = parts[4];
        return origin;
    }

    /**
     * The text after "o=".
     */
    @Override
    public String toString()
    {
        return _username + " " + _sessionId + " " + _sessionVersion + " " + _networkType + " " + _addressType + " " + _unicastAddress;
    }
}
