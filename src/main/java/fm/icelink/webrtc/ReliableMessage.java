package fm.icelink.webrtc;

/**
 * A message queued on a reliable data channel until the channel opens.
 */
class ReliableMessage
{
    private long _ppi;
    private byte[] _payload;

    public ReliableMessage(long ppi, byte[] payload)
    {
        _ppi = ppi;
        _payload = payload;
    }

    public long getPPI()
    {
        return _ppi;
    }

    public byte[] getPayload()
    {
        return _payload;
    }

}
