package fm.icelink;

/**
 * RTCP application layer feedback (RFC 4585 section 6.4), payload-specific feedback type 15.
 */
public class RTCPAfbPacket extends RTCPPsPacket
{
    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)15;
    }

    public RTCPAfbPacket()
    {
        super(getFeedbackMessageTypeByte());
    }
}
