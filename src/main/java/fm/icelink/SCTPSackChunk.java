package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * A SACK chunk (RFC 4960 section 3.3.4): cumulative TSN ack, advertised receiver window, gap
 * ack blocks and duplicate TSNs.
 */
class SCTPSackChunk extends SCTPChunk
{
    private long _cumulativeTSNACK;
    private long _aRwnd;
    private SCTPGapAckBlock[] _gapAckBlocks;
    private long[] _duplicateTSNs;

    public SCTPSackChunk(long cumulativeTSNACK, long aRwnd, SCTPGapAckBlock[] gapAckBlocks, long[] duplicateTSNs)
    {
        _chunkType = SCTPChunkType.getSack();
        _cumulativeTSNACK = cumulativeTSNACK;
        _aRwnd = aRwnd;
        _gapAckBlocks = gapAckBlocks;
        _duplicateTSNs = duplicateTSNs;
    }

    public long getCumulativeTSNACK()
    {
        return _cumulativeTSNACK;
    }

    public SCTPGapAckBlock[] getGapAckBlocks()
    {
        return _gapAckBlocks;
    }

    @Override
    public byte[] getBytes()
    {
        int gaps = _gapAckBlocks == null ? 0 : _gapAckBlocks.length;
        int duplicates = _duplicateTSNs == null ? 0 : _duplicateTSNs.length;

        ByteWriter writer = new ByteWriter();
        writer.write((byte)getType());
        writer.write((byte)0);
        writer.write(ByteArrays.intToShortBytesBE(16 + 4 * gaps + 4 * duplicates));
        writer.write(ByteArrays.longToIntBytesBE(_cumulativeTSNACK));
        writer.write(ByteArrays.longToIntBytesBE(_aRwnd));
        writer.write(ByteArrays.intToShortBytesBE(gaps));
        writer.write(ByteArrays.intToShortBytesBE(duplicates));
        for (int i = 0; i < gaps; i++)
        {
            writer.write(ByteArrays.intToShortBytesBE(_gapAckBlocks[i].getGapAckBlockStart()));
            writer.write(ByteArrays.intToShortBytesBE(_gapAckBlocks[i].getGapAckBlockEnd()));
        }
        for (int i = 0; i < duplicates; i++)
        {
            writer.write(ByteArrays.longToIntBytesBE(_duplicateTSNs[i]));
        }
        return writer.toByteArray();
    }

    /**
     * buffer holds one chunk from its type byte. Gives null when the counts run past its length.
     */
    public static SCTPSackChunk parseBytes(byte[] buffer, ValueHolder lengthRead)
    {
        lengthRead.setValue(0);
        int length = ByteArrays.readShortAsIntBE(buffer, 2);
        if (length < 16 || buffer.length < length)
        {
            return null;
        }
        int gaps = ByteArrays.readShortAsIntBE(buffer, 12);
        int duplicates = ByteArrays.readShortAsIntBE(buffer, 14);
        if (16 + 4 * gaps + 4 * duplicates > length)
        {
            return null;
        }
        SCTPGapAckBlock[] gapAckBlocks = new SCTPGapAckBlock[gaps];
        int position = 16;
        for (int i = 0; i < gaps; i++, position += 4)
        {
            gapAckBlocks[i] = new SCTPGapAckBlock(ByteArrays.readShortAsIntBE(buffer, position), ByteArrays.readShortAsIntBE(buffer, position + 2));
        }
        long[] duplicateTSNs = new long[duplicates];
        for (int i = 0; i < duplicates; i++, position += 4)
        {
            duplicateTSNs[i] = ByteArrays.readIntAsLongBE(buffer, position);
        }
        lengthRead.setValue(length);
        return new SCTPSackChunk(ByteArrays.readIntAsLongBE(buffer, 4), ByteArrays.readIntAsLongBE(buffer, 8), gapAckBlocks, duplicateTSNs);
    }
}
