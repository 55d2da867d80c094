package fm.icelink.webrtc;

/**
 * A packet buffer for FEC work: room for one IP packet (1500 bytes), of which the first
 * length bytes are used.
 */
public class FecRawPacket
{
    private byte[] _data = new byte[1500];
    private int _length;

    public byte[] getData()
    {
        return _data;
    }

    public int getLength()
    {
        return _length;
    }

    public void setLength(int length)
    {
        _length = length;
    }
}
