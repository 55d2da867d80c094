package fm.icelink;

import app.chat.ByteArrays;

/**
 * An RTP packet (RFC 3550 section 5.1): the fixed 12-byte header, optional contributing sources
 * and header extension, and the payload.
 */
public class RTPPacket
{
    private boolean _padding;
    private boolean _extension;
    private boolean _marker;
    private byte _payloadType;
    // -1 until set; ICEMediaStream.sendRTP assigns the next number to a negative value.
    private int _sequenceNumber = -1;
    private long _timestamp;
    private long _synchronizationSource;
    private long[] _contributingSources = new long[0];
    private int _extensionProfile;
    private byte[] _extensionData;
    private byte[] _payload;

    public RTPPacket()
    {
        this(new byte[0]);
    }

    public RTPPacket(byte[] payload)
    {
        _payload = payload;
    }

    /**
     * The length of the fixed RTP header.
     */
    public static int getHeaderLength()
    {
        return 12;
    }

    /**
     * Signed distance between two 16-bit sequence numbers across the wrap. For example, new 2 and
     * previous 65534 give 4; the reverse gives -4.
     */
    public static int getSequenceNumberDelta(int newSequenceNumber, int previousSequenceNumber)
    {
        int delta = newSequenceNumber - previousSequenceNumber;
        if (delta < -32768)
        {
            return 0x10000 + delta;
        }
        else if (delta > 32768)
        {
            return delta - 0x10000;
        }
        return delta;
    }

    public static RTPPacket parseBytes(byte[] bytes)
    {
        return bytes == null ? null : parseBytes(bytes, bytes.length);
    }

    /**
     * Parses the first length bytes. Returns null when they do not hold a version 2 RTP packet.
     */
    public static RTPPacket parseBytes(byte[] bytes, int length)
    {
        if (bytes == null || length < getHeaderLength() || length > bytes.length || ((bytes[0] & 0xFF) >> 6) != 2)
        {
            return null;
        }

        RTPPacket packet = new RTPPacket();
        packet.setPadding((bytes[0] & 0x20) != 0);
        packet.setExtension((bytes[0] & 0x10) != 0);
        int csrcCount = bytes[0] & 0x0F;
        packet.setMarker((bytes[1] & 0x80) != 0);
        packet.setPayloadType((byte)(bytes[1] & 0x7F));
        packet.setSequenceNumber(ByteArrays.readShortAsIntBE(bytes, 2) & 0xFFFF);
        packet.setTimestamp(ByteArrays.readIntAsLongBE(bytes, 4));
        packet.setSynchronizationSource(ByteArrays.readIntAsLongBE(bytes, 8));

        int offset = getHeaderLength();
        if (offset + csrcCount * 4 > length)
        {
            return null;
        }
        long[] csrcs = new long[csrcCount];
        for (int i = 0; i < csrcCount; i++)
        {
            csrcs[i] = ByteArrays.readIntAsLongBE(bytes, offset);
            offset += 4;
        }
        packet.setContributingSources(csrcs);

        if (packet.getExtension())
        {
            if (offset + 4 > length)
            {
                return null;
            }
            packet.setExtensionProfile(ByteArrays.readShortAsIntBE(bytes, offset) & 0xFFFF);
            int extensionLength = (ByteArrays.readShortAsIntBE(bytes, offset + 2) & 0xFFFF) * 4;
            offset += 4;
            if (offset + extensionLength > length)
            {
                return null;
            }
            packet.setExtensionData(ByteArrays.copyRange(bytes, offset, extensionLength));
            offset += extensionLength;
        }

        int end = length;
        if (packet.getPadding())
        {
            // The last octet counts the padding octets, itself included.
            end -= bytes[length - 1] & 0xFF;
            if (end < offset)
            {
                return null;
            }
        }
        packet.setPayload(ByteArrays.copyRange(bytes, offset, end - offset));
        return packet;
    }

    /**
     * Serializes the packet. Padding is not written; the padding flag only describes a parsed
     * packet.
     */
    public byte[] getBytes()
    {
        int csrcCount = _contributingSources == null ? 0 : _contributingSources.length;
        boolean extension = _extensionData != null;
        int payloadLength = _payload == null ? 0 : _payload.length;
        int extensionLength = extension ? 4 + ((_extensionData.length + 3) / 4) * 4 : 0;
        byte[] bytes = new byte[getHeaderLength() + csrcCount * 4 + extensionLength + payloadLength];

        bytes[0] = (byte)(0x80 | (extension ? 0x10 : 0) | (csrcCount & 0x0F));
        bytes[1] = (byte)((_marker ? 0x80 : 0) | (_payloadType & 0x7F));
        ByteArrays.copy(ByteArrays.intToShortBytesBE(_sequenceNumber), 0, bytes, 2, 2);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_timestamp), 0, bytes, 4, 4);
        ByteArrays.copy(ByteArrays.longToIntBytesBE(_synchronizationSource), 0, bytes, 8, 4);

        int offset = getHeaderLength();
        for (int i = 0; i < csrcCount; i++)
        {
            ByteArrays.copy(ByteArrays.longToIntBytesBE(_contributingSources[i]), 0, bytes, offset, 4);
            offset += 4;
        }
        if (extension)
        {
            ByteArrays.copy(ByteArrays.intToShortBytesBE(_extensionProfile), 0, bytes, offset, 2);
            ByteArrays.copy(ByteArrays.intToShortBytesBE((extensionLength - 4) / 4), 0, bytes, offset + 2, 2);
            ByteArrays.copy(_extensionData, 0, bytes, offset + 4, _extensionData.length);
            offset += extensionLength;
        }
        if (payloadLength > 0)
        {
            ByteArrays.copy(_payload, 0, bytes, offset, payloadLength);
        }
        return bytes;
    }

    public long[] getContributingSources()
    {
        return _contributingSources;
    }

    public boolean getExtension()
    {
        return _extension;
    }

    public byte[] getExtensionData()
    {
        return _extensionData;
    }

    public int getExtensionProfile()
    {
        return _extensionProfile;
    }

    public boolean getMarker()
    {
        return _marker;
    }

    public boolean getPadding()
    {
        return _padding;
    }

    public byte[] getPayload()
    {
        return _payload;
    }

    public byte getPayloadType()
    {
        return _payloadType;
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

    public long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    public long getTimestamp()
    {
        return _timestamp;
    }

    public void setContributingSources(long[] value)
    {
        _contributingSources = value;
    }

    public void setExtension(boolean value)
    {
        _extension = value;
    }

    public void setExtensionData(byte[] value)
    {
        _extensionData = value;
        _extension = value != null;
    }

    public void setExtensionProfile(int value)
    {
        _extensionProfile = value;
    }

    public void setMarker(boolean value)
    {
        _marker = value;
    }

    public void setPadding(boolean value)
    {
        _padding = value;
    }

    public void setPayload(byte[] value)
    {
        _payload = value;
    }

    public void setPayloadType(byte value)
    {
        _payloadType = value;
    }

    public void setSequenceNumber(int value)
    {
        _sequenceNumber = value;
    }

    public void setSynchronizationSource(long value)
    {
        _synchronizationSource = value;
    }

    public void setTimestamp(long value)
    {
        _timestamp = value;
    }
}
