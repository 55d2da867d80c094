package fm.icelink.webrtc;

/**
 * One RTP packet's share of a VP8 frame, kept until the frame can be joined.
 */
public class Vp8Fragment
{
    private byte[] _data;
    private boolean _first;
    private boolean _last;
    private int _sequenceNumber;

    public Vp8Fragment()
    {
    }

    public byte[] getData()
    {
        return _data;
    }

    public void setData(byte[] value)
    {
        _data = value;
    }

    public boolean getFirst()
    {
        return _first;
    }

    public void setFirst(boolean value)
    {
        _first = value;
    }

    public boolean getLast()
    {
        return _last;
    }

    public void setLast(boolean value)
    {
        _last = value;
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

    public void setSequenceNumber(int value)
    {
        _sequenceNumber = value;
    }
}
