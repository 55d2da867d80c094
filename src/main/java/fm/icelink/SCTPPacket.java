package fm.icelink;

import java.util.ArrayList;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * An SCTP packet: the common header and its chunks, with the CRC32c checksum (RFC 4960
 * section 3 and Appendix B).
 */
class SCTPPacket
{
    private SCTPCommonHeader _header;
    private SCTPChunk[] _chunks;
    private SCTPChunk[] _unrecognizedChunksThatShouldBeReportedToSender;

    public SCTPPacket(SCTPCommonHeader header, SCTPChunk[] chunks)
    {
        _header = header;
        _chunks = chunks;
    }

    public SCTPCommonHeader getHeader()
    {
        return _header;
    }

    public SCTPChunk[] getChunks()
    {
        return _chunks;
    }

    /**
     * Chunks of unknown types whose type asks for an error report, or null when there are none.
     */
    public SCTPChunk[] getUnrecognizedChunksThatShouldBeReportedToSender()
    {
        return _unrecognizedChunksThatShouldBeReportedToSender;
    }

    public byte[] getBytes()
    {
        ByteWriter writer = new ByteWriter();
        writer.write(_header.getBytes());
        for (SCTPChunk chunk : _chunks)
        {
            writer.write(chunk.getBytes());
        }
        byte[] bytes = writer.toByteArray();
        ByteArrays.copy(ByteArrays.longToIntBytesBE(SCTPAuxilary.computeCRC32cForSCTP(bytes, 0, bytes.length)), 0, bytes, 8, 4);
        return bytes;
    }

    /**
     * Whether the checksum field matches the CRC32c of the packet computed with that field zeroed.
     */
    public static boolean verifyCRC32cChecksum(byte[] buffer, int offset, int length)
    {
        if (length < 12)
        {
            return false;
        }
        byte[] copy = ByteArrays.copyRange(buffer, offset, length);
        long checksum = ByteArrays.readIntAsLongBE(copy, 8);
        ByteArrays.fill(copy, 8, 4, 0);
        return SCTPAuxilary.computeCRC32cForSCTP(copy, 0, length) == checksum;
    }

    /**
     * Parses the packet. Unknown chunks are skipped or end the parse as their type says; chunks
     * after a malformed one are dropped. Returns null when the header or the first chunk is
     * malformed.
     */
    public static SCTPPacket parseBytes(byte[] buffer, int offset, int length)
    {
        if (length < 16)
        {
            return null;
        }
        SCTPCommonHeader header = SCTPCommonHeader.parseBytes(buffer, offset);
        ArrayList<SCTPChunk> chunks = new ArrayList<SCTPChunk>();
        ArrayList<SCTPChunk> report = new ArrayList<SCTPChunk>();

        int position = offset + 12;
        int end = offset + length;
        ValueHolder lengthRead = new ValueHolder();
        while (end - position >= 4)
        {
            SCTPChunk chunk = SCTPChunk.parseBytes(buffer, position, end - position, lengthRead);
            if (chunk == null)
            {
                break;
            }
            position += lengthRead.getValue();
            if (chunk.getUnrecognized())
            {
                if (chunk.getReportIfUnrecognized())
                {
                    report.add(chunk);
                }
                if (!SCTPChunk.continueAfterUnrecognized(chunk))
                {
                    break;
                }
                continue;
            }
            chunks.add(chunk);
        }

        if (chunks.size() == 0 && report.size() == 0)
        {
            return null;
        }
        SCTPPacket packet = new SCTPPacket(header, chunks.toArray(new SCTPChunk[0]));
        if (report.size() > 0)
        {
            packet._unrecognizedChunksThatShouldBeReportedToSender = report.toArray(new SCTPChunk[0]);
        }
        return packet;
    }
}
