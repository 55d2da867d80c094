package fm.icelink;

/**
 * RTCP APP packet (RFC 3550 section 6.7). The five-bit header field is the subtype; the SSRC,
 * the four-character name and the application data stay in the payload as received.
 */
public class RTCPAppPacket extends RTCPPacket
{
    public RTCPAppPacket()
    {
    }

    @Override
    protected void deserialize()
    {
    }

    @Override
    protected void serialize()
    {
    }
}
