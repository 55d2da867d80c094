package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.ValueHolder;

/**
 * An ERROR chunk (RFC 4960 section 3.3.10): one or more error causes, each padded to a multiple
 * of 4.
 */
class SCTPErrorChunk extends SCTPControlChunk
{
    private SCTPErrorCause[] _causes;

    public SCTPErrorChunk(SCTPErrorCause[] causes)
    {
        _chunkType = SCTPChunkType.getError();
        _causes = causes;
        setCanBundleWithDataAndSACKChunks(true);
        setUnrecognized(false);
    }

    @Override
    public byte[] getBytes()
    {
        ByteWriter writer = new ByteWriter();
        writer.write((byte)getType());
        writer.write((byte)0);
        writer.write(new byte[2]);
        for (int i = 0; i < _causes.length; i++)
        {
            if (i > 0)
            {
                SCTPAuxilary.addPadding(writer);
            }
            writer.write(_causes[i].getBytes());
        }
        writer.writeAt(2, ByteArrays.intToShortBytesBE(writer.size()));
        SCTPAuxilary.addPadding(writer);
        return writer.toByteArray();
    }

    /**
     * Nothing acts on a peer's error causes; their codes are logged.
     */
    public static SCTPErrorChunk parseBytes(byte[] buffer, ValueHolder lengthRead)
    {
        int offset = 4;
        while (buffer.length - offset >= 4)
        {
            int code = ByteArrays.readShortAsIntBE(buffer, offset);
            int length = ByteArrays.readShortAsIntBE(buffer, offset + 2);
            LogDispatcher.warn("SCTP: peer reported error cause {0}.", new String[] { IntegerStrings.integerToString(code) });
            if (length < 4)
            {
                break;
            }
            offset += length + SCTPAuxilary.calculatePaddingBytes(length);
        }
        lengthRead.setValue(buffer.length);
        return new SCTPErrorChunk(new SCTPErrorCause[0]);
    }
}
