package fm.icelink;

/**
 * The sctpmap attribute (draft-ietf-mmusic-sctp-sdp-05 section 6): "sctpmap:port protocol
 * [streams]".
 */
public class SDPSctpMapAttribute extends SDPAttribute
{
    private int _port;
    private String _sctpProtocol;
    private int _streams;

    public SDPSctpMapAttribute(int port, String sctpProtocol, int streams)
    {
        super("sctpmap");
        _port = port;
        _sctpProtocol = sctpProtocol;
        _streams = streams;
    }

    static SDPSctpMapAttribute fromValue(String value)
    {
        String[] parts = value.trim().split(" +");
        return new SDPSctpMapAttribute(Integer.parseInt(parts[0]), parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    @Override
    public String getValue()
    {
        return _port + " " + _sctpProtocol + (_streams > 0 ? " " + _streams : "");
    }

    public int getPort() { return _port; }

    public String getSctpProtocol() { return _sctpProtocol; }

    public int getStreams() { return _streams; }
}
