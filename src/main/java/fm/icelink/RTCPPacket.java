package fm.icelink;

import java.util.ArrayList;

import app.chat.ByteArrays;

/**
 * Base of the RTCP packets (RFC 3550 section 6). The common header is the version, the padding
 * flag, a five-bit field whose meaning each packet type defines (report count, source count,
 * subtype or feedback message type), the packet type and the length in 32-bit words minus one.
 * Subclasses turn their fields into the payload after that header and back.
 */
public abstract class RTCPPacket
{
    private byte _firstByte;
    private byte[] _payload = new byte[0];

    protected RTCPPacket()
    {
    }

    /**
     * Writes the subclass fields into the payload (and the five-bit header field).
     */
    protected abstract void serialize() throws Exception;

    /**
     * Reads the subclass fields from the payload (and the five-bit header field).
     */
    protected abstract void deserialize();

    /**
     * The five-bit field of the first header octet.
     */
    protected byte getFirstByte()
    {
        return _firstByte;
    }

    protected void setFirstByte(byte value)
    {
        _firstByte = (byte)(value & 0x1F);
    }

    /**
     * The bytes after the four-byte common header.
     */
    protected byte[] getPayload()
    {
        return _payload;
    }

    protected void setPayload(byte[] value)
    {
        _payload = value == null ? new byte[0] : value;
    }

    /**
     * The RTCP packet type that goes with a packet's class.
     */
    static int getPacketType(RTCPPacket packet)
    {
        if (packet instanceof RTCPSrPacket) return 200;
        if (packet instanceof RTCPRrPacket) return 201;
        if (packet instanceof RTCPSdesPacket) return 202;
        if (packet instanceof RTCPByePacket) return 203;
        if (packet instanceof RTCPAppPacket) return 204;
        if (packet instanceof RTCPPsPacket) return 206;
        if (packet instanceof RTCPFeedbackPacket) return 205;
        return 0;
    }

    private static RTCPPacket createPacket(int packetType, byte firstByte)
    {
        switch (packetType)
        {
            case 200: return new RTCPSrPacket();
            case 201: return new RTCPRrPacket();
            case 202: return new RTCPSdesPacket();
            case 203: return new RTCPByePacket();
            case 204: return new RTCPAppPacket();
            case 205: return firstByte == RTCPGenericNackPacket.getFeedbackMessageTypeByte() ? new RTCPGenericNackPacket() : null;
            case 206: return RTCPPsPacket.createPacket(firstByte);
            default: return null;
        }
    }

    /**
     * Serializes the packet with its common header. A payload that does not end on a 32-bit
     * boundary is filled with zeros.
     */
    public byte[] getBytes() throws Exception
    {
        serialize();
        byte[] payload = getPayload();
        int paddedLength = ((payload.length + 3) / 4) * 4;
        byte[] bytes = new byte[4 + paddedLength];
        bytes[0] = (byte)(0x80 | (_firstByte & 0x1F));
        bytes[1] = (byte)getPacketType(this);
        ByteArrays.copy(ByteArrays.intToShortBytesBE(paddedLength / 4), 0, bytes, 2, 2);
        ByteArrays.copy(payload, 0, bytes, 4, payload.length);
        return bytes;
    }

    /**
     * Serializes several packets into one compound packet.
     */
    public static byte[] getBytesMultiple(RTCPPacket[] packets) throws Exception
    {
        ArrayList<byte[]> parts = new ArrayList<byte[]>();
        int length = 0;
        for (RTCPPacket packet : packets)
        {
            byte[] part = packet.getBytes();
            parts.add(part);
            length += part.length;
        }
        byte[] bytes = new byte[length];
        int offset = 0;
        for (byte[] part : parts)
        {
            ByteArrays.copy(part, 0, bytes, offset, part.length);
            offset += part.length;
        }
        return bytes;
    }

    /**
     * Parses a compound packet. Packets of an unknown type are skipped. Parsing stops at the first
     * header that is not version 2 or whose length runs past the end, so a result with no packets
     * means the bytes held none that could be read.
     */
    public static RTCPPacket[] parseBytes(byte[] bytes)
    {
        ArrayList<RTCPPacket> packets = new ArrayList<RTCPPacket>();
        int offset = 0;
        while (bytes != null && offset + 4 <= bytes.length)
        {
            if (((bytes[offset] & 0xFF) >> 6) != 2)
            {
                break;
            }
            boolean padding = (bytes[offset] & 0x20) != 0;
            byte firstByte = (byte)(bytes[offset] & 0x1F);
            int packetType = bytes[offset + 1] & 0xFF;
            int length = (ByteArrays.readShortAsIntBE(bytes, offset + 2) + 1) * 4;
            if (offset + length > bytes.length)
            {
                break;
            }
            int payloadLength = length - 4;
            if (padding && payloadLength > 0)
            {
                payloadLength -= bytes[offset + length - 1] & 0xFF;
            }

            RTCPPacket packet = createPacket(packetType, firstByte);
            if (packet != null && payloadLength >= 0)
            {
                packet.setFirstByte(firstByte);
                packet.setPayload(ByteArrays.copyRange(bytes, offset + 4, payloadLength));
                try
                {
                    packet.deserialize();
                    packets.add(packet);
                }
                catch (RuntimeException ex)
                {
                    // A body too short for its type is dropped.
                }
            }
            offset += length;
        }
        return packets.toArray(new RTCPPacket[0]);
    }
}
