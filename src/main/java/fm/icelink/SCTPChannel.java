package fm.icelink;

/**
 * One SCTP stream and its next stream sequence number.
 */
class SCTPChannel
{
    private int _id;
    private int _nextSSN;

    public SCTPChannel(int id)
    {
        _id = id;
    }

    public int getID()
    {
        return _id;
    }

    public int getNextSSN()
    {
        return _nextSSN;
    }

    public void setNextSSN(int value)
    {
        _nextSSN = value;
    }
}
