package fm.icelink;

/**
 * The media line (RFC 4566 section 5.14): "m=media port[/number] proto fmt ...". SDPRtpAvpMedia
 * and SDPSctpMedia are the RTP and SCTP forms; other protocols are kept as plain SDPMedia.
 */
public class SDPMedia
{
    private String _mediaType;
    private int _transportPort;
    private int _numberOfPorts;
    private String _transportProtocol;
    private String[] _formats;

    protected SDPMedia(String mediaType, int transportPort, String transportProtocol, String[] formats)
    {
        _mediaType = mediaType;
        _transportPort = transportPort;
        _transportProtocol = transportProtocol;
        _formats = formats;
    }

    /**
     * Parses the text after "m=".
     */
    public static SDPMedia parse(String s)
    {
        String[] parts = s.trim().split(" +");
        String[] formats = new String[parts.length - 3];
        System.arraycopy(parts, 3, formats, 0, formats.length);
        String[] port = parts[1].split("/");
        String protocol = parts[2];

        SDPMedia media;
        if (protocol.indexOf("RTP/") >= 0)
        {
            int[] payloadTypes = new int[formats.length];
            for (int i = 0; i < formats.length; i++)
            {
                payloadTypes[i] = Integer.parseInt(formats[i]);
            }
            media = new SDPRtpAvpMedia(parts[0], Integer.parseInt(port[0]), protocol, payloadTypes);
        }
        else if (protocol.indexOf("SCTP") >= 0 && formats.length == 1)
        {
            media = new SDPSctpMedia(parts[0], Integer.parseInt(port[0]), protocol, formats[0]);
        }
        else
        {
            media = new SDPMedia(parts[0], Integer.parseInt(port[0]), protocol, formats);
        }
        if (port.length > 1)
        {
            media._numberOfPorts = Integer.parseInt(port[1]);
        }
        return media;
    }

    public String getMediaType() { return _mediaType; }

    public String getTransportProtocol() { return _transportProtocol; }

    public int getTransportPort() { return _transportPort; }

    public void setTransportPort(int value) { _transportPort = value; }

    /**
     * The text after "m=".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(_mediaType).append(' ').append(_transportPort);
        if (_numberOfPorts > 0)
        {
            sb.append('/').append(_numberOfPorts);
        }
        sb.append(' ').append(_transportProtocol);
        for (String format : _formats)
        {
            sb.append(' ').append(format);
        }
        return sb.toString();
    }
}
