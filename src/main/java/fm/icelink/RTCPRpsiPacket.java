package fm.icelink;

/**
 * RTCP reference picture selection indication (RFC 4585 section 6.3.3), payload-specific feedback type 3.
 */
public class RTCPRpsiPacket extends RTCPPsPacket
{
    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)3;
    }

    public RTCPRpsiPacket()
    {
        super(getFeedbackMessageTypeByte());
    }
}
