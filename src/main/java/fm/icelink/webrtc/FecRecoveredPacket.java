package fm.icelink.webrtc;

/**
 * A media packet that FecContext.decode holds: one that arrived or one rebuilt from FEC
 * (wasRecovered). returned marks packets already passed on to the decoder.
 */
public class FecRecoveredPacket
{
    private FecRawPacket _raw;
    private int _sequenceNumber;
    private boolean _wasRecovered;
    private boolean _returned;
    private byte[] _lengthRecovery = new byte[2];

    public FecRawPacket getRaw()
    {
        return _raw;
    }

    public void setRaw(FecRawPacket raw)
    {
        _raw = raw;
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber)
    {
        _sequenceNumber = sequenceNumber;
    }

    public boolean getWasRecovered()
    {
        return _wasRecovered;
    }

    public void setWasRecovered(boolean wasRecovered)
    {
        _wasRecovered = wasRecovered;
    }

    public boolean getReturned()
    {
        return _returned;
    }

    public void setReturned(boolean returned)
    {
        _returned = returned;
    }

    /**
     * The XOR of the payload lengths, while the packet is being rebuilt.
     */
    byte[] getLengthRecovery()
    {
        return _lengthRecovery;
    }
}
