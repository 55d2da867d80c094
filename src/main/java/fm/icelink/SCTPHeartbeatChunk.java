package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ValueHolder;

/**
 * A received HEARTBEAT chunk (RFC 4960 section 3.3.5). Its Heartbeat Info parameter goes back
 * unchanged in the HEARTBEAT ACK.
 */
class SCTPHeartbeatChunk extends SCTPChunk
{
    private byte[] _heartbeatInfo;

    public SCTPHeartbeatChunk(byte[] heartbeatInfo)
    {
        _chunkType = SCTPChunkType.getHeartbeat();
        _heartbeatInfo = heartbeatInfo;
        setUnrecognized(false);
    }

    /**
     * The Heartbeat Info parameter, header included.
     */
    public byte[] getHeartbeatInfo()
    {
        return _heartbeatInfo;
    }

    @Override
    public byte[] getBytes()
    {
        return SCTPHeartbeatAckChunk.getBytes(getType(), _heartbeatInfo);
    }

    public static SCTPHeartbeatChunk parseBytes(byte[] buffer, ValueHolder lengthRead)
    {
        lengthRead.setValue(buffer.length);
        return new SCTPHeartbeatChunk(ByteArrays.copyFrom(buffer, 4));
    }
}
