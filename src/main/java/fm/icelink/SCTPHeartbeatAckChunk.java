package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * A HEARTBEAT ACK chunk (RFC 4960 section 3.3.6), carrying the Heartbeat Info of the HEARTBEAT
 * it answers.
 */
class SCTPHeartbeatAckChunk extends SCTPControlChunk
{
    private byte[] _heartbeatInfo;

    public SCTPHeartbeatAckChunk(byte[] heartbeatInfo)
    {
        _chunkType = SCTPChunkType.getHeartbeatAck();
        _heartbeatInfo = heartbeatInfo;
        setCanBundleWithDataAndSACKChunks(true);
        setUnrecognized(false);
    }

    @Override
    public byte[] getBytes()
    {
        return getBytes(getType(), _heartbeatInfo);
    }

    static byte[] getBytes(int type, byte[] heartbeatInfo)
    {
        ByteWriter writer = new ByteWriter();
        writer.write((byte)type);
        writer.write((byte)0);
        writer.write(ByteArrays.intToShortBytesBE(4 + heartbeatInfo.length));
        writer.write(heartbeatInfo);
        SCTPAuxilary.addPadding(writer);
        return writer.toByteArray();
    }

    public static SCTPHeartbeatAckChunk parseBytes(byte[] buffer, ValueHolder lengthRead)
    {
        lengthRead.setValue(buffer.length);
        return new SCTPHeartbeatAckChunk(ByteArrays.copyFrom(buffer, 4));
    }
}
