package fm.icelink;

/**
 * An RTP media line: the formats are RTP payload types (RFC 4566 section 5.14). The transport
 * protocol is RTP/AVP (RFC 3551), RTP/SAVP (RFC 3711), RTP/AVPF (RFC 4585) or RTP/SAVPF
 * (RFC 5124), possibly behind "UDP/TLS/" (RFC 5764).
 */
public class SDPRtpAvpMedia extends SDPMedia
{
    private static String[] toFormats(int[] payloadTypes)
    {
        String[] formats = new String[payloadTypes.length];
        for (int i = 0; i < payloadTypes.length; i++)
        {
            formats[i] = Integer.toString(payloadTypes[i]);
        }
        return formats;
    }

    public SDPRtpAvpMedia(String mediaType, int transportPort, String transportProtocol, int[] payloadTypes)
    {
        super(mediaType, transportPort, transportProtocol, toFormats(payloadTypes));
    }

    /**
     * The transport protocol of an RTP mode: Extended uses the feedback profile (AVPF), and a
     * secure stream the SRTP one (SAVP).
     */
    public static String fromRtpMode(RtpMode rtpMode, boolean secure)
    {
        String protocol = secure ? "RTP/SAVP" : "RTP/AVP";
        return rtpMode == RtpMode.Extended ? protocol + "F" : protocol;
    }

    /**
     * The RTP mode of a transport protocol: Extended for a feedback profile, Basic otherwise.
     */
    public static RtpMode toRtpMode(String transportProtocol)
    {
        return transportProtocol != null && transportProtocol.endsWith("F") ? RtpMode.Extended : RtpMode.Basic;
    }
}
