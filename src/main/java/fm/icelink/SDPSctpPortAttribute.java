package fm.icelink;

/**
 * The sctp-port attribute (RFC 8841 section 5): the SCTP port of a data channel stream.
 */
public class SDPSctpPortAttribute extends SDPAttribute
{
    private int _port;

    public SDPSctpPortAttribute(int port)
    {
        super("sctp-port");
        _port = port;
    }

    public int getPort()
    {
        return _port;
    }

    @Override
    public String getValue()
    {
        return Integer.toString(_port);
    }
}
