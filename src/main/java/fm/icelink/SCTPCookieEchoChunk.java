package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * A COOKIE ECHO chunk (RFC 4960 section 3.3.11): the state cookie from the INIT ACK, as
 * received.
 */
class SCTPCookieEchoChunk extends SCTPControlChunk
{
    private byte[] _cookieBytes;

    public SCTPCookieEchoChunk(byte[] cookieBytes)
    {
        _chunkType = SCTPChunkType.getCookieEcho();
        _cookieBytes = cookieBytes;
        // DATA may follow a COOKIE ECHO in the same packet (RFC 4960 section 5.1).
        setCanBundleWithDataAndSACKChunks(true);
        setUnrecognized(false);
    }

    public byte[] getCookieBytes()
    {
        return _cookieBytes;
    }

    @Override
    public byte[] getBytes()
    {
        ByteWriter writer = new ByteWriter();
        writer.write((byte)getType());
        writer.write((byte)0);
        writer.write(ByteArrays.intToShortBytesBE(4 + _cookieBytes.length));
        writer.write(_cookieBytes);
        SCTPAuxilary.addPadding(writer);
        return writer.toByteArray();
    }

    public static SCTPCookieEchoChunk parseBytes(byte[] buffer, ValueHolder lengthRead)
    {
        lengthRead.setValue(buffer.length);
        return new SCTPCookieEchoChunk(ByteArrays.copyFrom(buffer, 4));
    }
}
