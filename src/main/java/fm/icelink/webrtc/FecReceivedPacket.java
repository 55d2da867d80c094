package fm.icelink.webrtc;

/**
 * A packet handed to FecContext.decode: a media packet or an FEC packet (the FEC payload
 * only), with its RTP sequence number and, for FEC, the synchronization source of the media.
 */
public class FecReceivedPacket
{
    private FecRawPacket _raw;
    private boolean _isFec;
    private int _sequenceNumber;
    private long _synchronizationSource;

    public FecRawPacket getRaw()
    {
        return _raw;
    }

    public void setRaw(FecRawPacket raw)
    {
        _raw = raw;
    }

    public boolean getIsFec()
    {
        return _isFec;
    }

    public void setIsFec(boolean isFec)
    {
        _isFec = isFec;
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber)
    {
        _sequenceNumber = sequenceNumber;
    }

    public long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    public void setSynchronizationSource(long synchronizationSource)
    {
        _synchronizationSource = synchronizationSource;
    }
}
