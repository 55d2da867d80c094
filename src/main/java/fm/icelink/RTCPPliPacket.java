package fm.icelink;

/**
 * RTCP picture loss indication (RFC 4585 section 6.3.1), payload-specific feedback type 1. It has no feedback control information.
 */
public class RTCPPliPacket extends RTCPPsPacket
{
    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)1;
    }

    public RTCPPliPacket()
    {
        super(getFeedbackMessageTypeByte());
    }
}
