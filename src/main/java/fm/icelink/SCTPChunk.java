package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ValueHolder;

/**
 * Base of the SCTP chunks: type, then a flags byte and a 16-bit length that counts the 4-byte
 * header but not the padding to a multiple of 4 (RFC 4960 section 3.2). getBytes gives the
 * padded chunk.
 */
abstract class SCTPChunk
{
    protected int _chunkType;
    private boolean _unrecognized;
    private boolean _reportIfUnrecognized;

    protected SCTPChunk()
    {
    }

    public int getType()
    {
        return _chunkType;
    }

    public boolean getUnrecognized()
    {
        return _unrecognized;
    }

    public void setUnrecognized(boolean value)
    {
        _unrecognized = value;
    }

    /**
     * For an unrecognized chunk, whether its type asks for an Unrecognized Chunk Type error.
     */
    public boolean getReportIfUnrecognized()
    {
        return _reportIfUnrecognized;
    }

    public abstract byte[] getBytes();

    /**
     * Parses the chunk at offset. lengthRead receives the bytes it takes, padding included, or 0
     * when the chunk is malformed. A chunk of an unknown type comes back unrecognized, holding
     * its bytes; the two high bits of its type say what to do with it (section 3.2).
     */
    public static SCTPChunk parseBytes(byte[] buffer, int offset, int count, ValueHolder lengthRead)
    {
        lengthRead.setValue(0);
        if (count < 4)
        {
            return null;
        }
        int type = buffer[offset] & 0xFF;
        int length = ByteArrays.readShortAsIntBE(buffer, offset + 2);
        if (length < 4 || length > count)
        {
            return null;
        }
        byte[] chunkBytes = ByteArrays.copyRange(buffer, offset, length);
        ValueHolder used = new ValueHolder();

        SCTPChunk chunk;
        if (type == SCTPChunkType.getData())
        {
            chunk = SCTPDataChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getInit())
        {
            chunk = SCTPInitChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getInitAck())
        {
            chunk = SCTPInitAckChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getSack())
        {
            chunk = SCTPSackChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getHeartbeat())
        {
            chunk = SCTPHeartbeatChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getHeartbeatAck())
        {
            chunk = SCTPHeartbeatAckChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getShutdown())
        {
            chunk = SCTPShutdownChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getShutdownAck())
        {
            chunk = SCTPShutdownAckChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getError())
        {
            chunk = SCTPErrorChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getCookieEcho())
        {
            chunk = SCTPCookieEchoChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getCookieAck())
        {
            chunk = SCTPCookieAckChunk.parseBytes(chunkBytes, used);
        }
        else if (type == SCTPChunkType.getPad())
        {
            chunk = SCTPPadChunk.parseBytes(chunkBytes, used);
        }
        else
        {
            chunk = new Unrecognized(chunkBytes);
            chunk._reportIfUnrecognized = (type & 0x40) != 0;
        }

        if (chunk == null)
        {
            return null;
        }
        lengthRead.setValue(Math.min(count, length + SCTPAuxilary.calculatePaddingBytes(length)));
        return chunk;
    }

    /**
     * Whether processing goes on past an unrecognized chunk of this type (high bit set).
     */
    public static boolean continueAfterUnrecognized(SCTPChunk chunk)
    {
        return (chunk.getType() & 0x80) != 0;
    }

    /**
     * A chunk of a type this side does not know, kept as received.
     */
    static class Unrecognized extends SCTPChunk
    {
        private byte[] _bytes;

        Unrecognized(byte[] bytes)
        {
            _bytes = bytes;
            _chunkType = bytes[0] & 0xFF;
            setUnrecognized(true);
        }

        @Override
        public byte[] getBytes()
        {
            byte[] padded = new byte[_bytes.length + SCTPAuxilary.calculatePaddingBytes(_bytes.length)];
            ByteArrays.copy(_bytes, 0, padded, 0, _bytes.length);
            return padded;
        }
    }
}
