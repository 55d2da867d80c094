package fm.icelink;

/**
 * An SCTP media line for data channels: "m=application port DTLS/SCTP sctp-port"
 * (draft-ietf-mmusic-sctp-sdp-05).
 */
public class SDPSctpMedia extends SDPMedia
{
    public SDPSctpMedia(String mediaType, int transportPort, String transportProtocol, String format)
    {
        super(mediaType, transportPort, transportProtocol, new String[] { format });
    }

    public static String getDtlsSctpTransportProtocol()
    {
        return "DTLS/SCTP";
    }
}
