package fm.icelink;

/**
 * RTCP slice loss indication (RFC 4585 section 6.3.2), payload-specific feedback type 2.
 */
public class RTCPSliPacket extends RTCPPsPacket
{
    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)2;
    }

    public RTCPSliPacket()
    {
        super(getFeedbackMessageTypeByte());
    }
}
