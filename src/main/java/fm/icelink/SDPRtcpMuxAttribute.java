package fm.icelink;

/**
 * The rtcp-mux attribute (RFC 5761 section 5.1.1): RTP and RTCP share one port.
 */
public class SDPRtcpMuxAttribute extends SDPAttribute
{
    public SDPRtcpMuxAttribute()
    {
        super("rtcp-mux");
    }
}
