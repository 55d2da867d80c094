package fm.icelink;

/**
 * RTCP generic NACK (RFC 4585 section 6.2.1), transport-layer feedback type 1. The feedback control information holds the lost packet ids and bitmasks.
 */
public class RTCPGenericNackPacket extends RTCPFeedbackPacket
{
    public static byte getFeedbackMessageTypeByte()
    {
        return (byte)1;
    }

    public RTCPGenericNackPacket()
    {
        super(getFeedbackMessageTypeByte());
    }
}
