package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;

/**
 * The Unrecognized Chunk Type cause (code 6, RFC 4960 section 3.3.10.6): the chunk as received,
 * header included.
 */
class SCTPUnrecognizedChunkType extends SCTPErrorCause
{
    private SCTPChunk _chunk;

    public SCTPUnrecognizedChunkType(SCTPChunk chunk)
    {
        _causeCode = 6;
        _chunk = chunk;
    }

    @Override
    public byte[] getBytes()
    {
        byte[] chunk = _chunk.getBytes();
        // The chunk's own length field leaves out its padding.
        int length = ByteArrays.readShortAsIntBE(chunk, 2);
        ByteWriter writer = new ByteWriter();
        writer.write(ByteArrays.intToShortBytesBE(_causeCode));
        writer.write(ByteArrays.intToShortBytesBE(4 + length));
        writer.write(ByteArrays.copyRange(chunk, 0, length));
        return writer.toByteArray();
    }
}
