package fm.icelink;

/**
 * The rtcp attribute (RFC 3605 section 2.1): "rtcp:port [IN IP4|IP6 address]".
 */
public class SDPRtcpAttribute extends SDPAttribute
{
    private int _port;
    private String _address;

    public SDPRtcpAttribute(int port, String address)
    {
        super("rtcp");
        update(port, address);
    }

    static SDPRtcpAttribute fromValue(String value)
    {
        String[] parts = value.trim().split(" +");
        return new SDPRtcpAttribute(Integer.parseInt(parts[0]), parts.length > 3 ? parts[3] : null);
    }

    public void update(int port, String address)
    {
        _port = port;
        _address = address;
    }

    @Override
    public String getValue()
    {
        if (_address == null)
        {
            return Integer.toString(_port);
        }
        return _port + " IN " + SDPConnectionData.getAddressType(_address) + " " + _address;
    }

    public int getPort() { return _port; }
}
