package fm.icelink;

/**
 * A gap ack block of a SACK: start and end offsets from the cumulative TSN ack (RFC 4960
 * section 3.3.4).
 */
class SCTPGapAckBlock
{
    private int _gapAckBlockStart;
    private int _gapAckBlockEnd;

    public SCTPGapAckBlock(int start, int end)
    {
        _gapAckBlockStart = start;
        _gapAckBlockEnd = end;
    }

    public int getGapAckBlockStart()
    {
        return _gapAckBlockStart;
    }

    public int getGapAckBlockEnd()
    {
        return _gapAckBlockEnd;
    }

    public void setGapAckBlockEnd(int value)
    {
        _gapAckBlockEnd = value;
    }
}
