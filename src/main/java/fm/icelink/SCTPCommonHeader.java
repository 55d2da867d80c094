package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;

/**
 * The 12-byte SCTP common header: source port, destination port, verification tag and checksum
 * (RFC 4960 section 3.1). The checksum is filled in by SCTPPacket.
 */
class SCTPCommonHeader
{
    private int _sourcePort;
    private int _destinationPort;
    private long _verificationTag;

    public SCTPCommonHeader(int sourcePort, int destinationPort, long verificationTag)
    {
        _sourcePort = sourcePort;
        _destinationPort = destinationPort;
        _verificationTag = verificationTag;
    }

    public long getVerificationTag()
    {
        return _verificationTag;
    }

    /**
     * The header with a zero checksum.
     */
    public byte[] getBytes()
    {
        ByteWriter writer = new ByteWriter();
        writer.write(ByteArrays.intToShortBytesBE(_sourcePort));
        writer.write(ByteArrays.intToShortBytesBE(_destinationPort));
        writer.write(ByteArrays.longToIntBytesBE(_verificationTag));
        writer.write(new byte[4]);
        return writer.toByteArray();
    }

    public static SCTPCommonHeader parseBytes(byte[] buffer, int offset)
    {
        return new SCTPCommonHeader(ByteArrays.readShortAsIntBE(buffer, offset), ByteArrays.readShortAsIntBE(buffer, offset + 2), ByteArrays.readIntAsLongBE(buffer, offset + 4));
    }
}
