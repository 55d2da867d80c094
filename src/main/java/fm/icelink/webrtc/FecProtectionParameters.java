package fm.icelink.webrtc;

/**
 * FEC settings for FecProducer: the protection factor (0-255, FEC packets per media packet
 * in Q8), how many frames one FEC run may span, unequal protection of the first partition,
 * and the mask table.
 */
public class FecProtectionParameters
{
    private int _fecRate;
    private int _maxFecFrames;
    private boolean _useUepProtection;
    private FecMaskType _fecMaskType = FecMaskType.Random;

    public int getFecRate()
    {
        return _fecRate;
    }

    public void setFecRate(int fecRate)
    {
        _fecRate = fecRate;
    }

    public int getMaxFecFrames()
    {
        return _maxFecFrames;
    }

    public void setMaxFecFrames(int maxFecFrames)
    {
        _maxFecFrames = maxFecFrames;
    }

    public boolean getUseUepProtection()
    {
        return _useUepProtection;
    }

    public void setUseUepProtection(boolean useUepProtection)
    {
        _useUepProtection = useUepProtection;
    }

    public FecMaskType getFecMaskType()
    {
        return _fecMaskType;
    }

    public void setFecMaskType(FecMaskType fecMaskType)
    {
        _fecMaskType = fecMaskType;
    }
}
