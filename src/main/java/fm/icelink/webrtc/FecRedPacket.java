package fm.icelink.webrtc;

/**
 * An RTP packet carrying one RED block (RFC 2198): the RTP header with the RED payload type,
 * a one-byte RED header with the wrapped payload type, then the wrapped payload.
 */
public class FecRedPacket
{
    private byte[] _data;
    private int _length;
    private int _headerLength;

    public FecRedPacket(int length)
    {
        _data = new byte[length];
        _length = length;
    }

    public byte[] getData()
    {
        return _data;
    }

    public int getLength()
    {
        return _length;
    }

    void createHeader(byte[] rtpHeader, int headerLength, int redPayloadType, int payloadType)
    {
        System.arraycopy(rtpHeader, 0, _data, 0, headerLength);
        // Replace the payload type, keeping the marker bit.
        _data[1] = (byte)((_data[1] & 0x80) + redPayloadType);
        // RED header with the F bit clear: the last (only) block.
        _data[headerLength] = (byte)payloadType;
        _headerLength = headerLength + 1;
    }

    void setSequenceNumber(int sequenceNumber)
    {
        _data[2] = (byte)((sequenceNumber >> 8) & 0xFF);
        _data[3] = (byte)(sequenceNumber & 0xFF);
    }

    void clearMarkerBit()
    {
        _data[1] &= 0x7F;
    }

    void assignPayload(byte[] payload, int offset, int length)
    {
        System.arraycopy(payload, offset, _data, _headerLength, length);
    }
}
