package fm.icelink;

/**
 * An RTP packet held in a JitterBuffer.
 */
class JitterBufferPacket
{
    private RTPPacket _packet;

    public JitterBufferPacket(RTPPacket packet)
    {
        _packet = packet;
    }

    public RTPPacket getPacket()
    {
        return _packet;
    }
}
