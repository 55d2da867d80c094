package fm.icelink.webrtc;

/**
 * The parameters of a video layout: the mode, where the local video goes, the direction frames
 * are tiled in, and the sizes and margins of block and floating frames. A pixel value above 0
 * wins over the percentage (a fraction of the layout size) beside it.
 */
public class LayoutPreset
{
    private LayoutAlignment _alignment;
    private LayoutDirection _direction;
    private LayoutMode _mode;
    private int _inlineMargin;
    private int _blockWidth;
    private double _blockWidthPercent;
    private int _blockHeight;
    private double _blockHeightPercent;
    private int _blockMarginX;
    private double _blockMarginXPercent;
    private int _blockMarginY;
    private double _blockMarginYPercent;
    private int _floatWidth;
    private double _floatWidthPercent;
    private int _floatHeight;
    private double _floatHeightPercent;
    private int _floatMarginX;
    private double _floatMarginXPercent;
    private int _floatMarginY;
    private double _floatMarginYPercent;

    public LayoutPreset()
    {
    }

    /**
     * A large remote view with the local video floating small in the bottom-right corner.
     */
    public static LayoutPreset getFacetime()
    {
        LayoutPreset preset = new LayoutPreset();
        preset.setMode(LayoutMode.FloatLocal);
        preset.setAlignment(LayoutAlignment.BottomRight);
        preset.setDirection(LayoutDirection.Horizontal);
        preset.setFloatWidthPercent(0.2);
        preset.setFloatHeightPercent(0.2);
        preset.setFloatMarginXPercent(0.025);
        preset.setFloatMarginYPercent(0.025);
        return preset;
    }

    /**
     * Copies every parameter of this preset into another one.
     */
    public void copyToPreset(LayoutPreset preset)
    {
        preset.setAlignment(getAlignment());
        preset.setDirection(getDirection());
        preset.setMode(getMode());
        preset.setInlineMargin(getInlineMargin());
        preset.setBlockWidth(getBlockWidth());
        preset.setBlockWidthPercent(getBlockWidthPercent());
        preset.setBlockHeight(getBlockHeight());
        preset.setBlockHeightPercent(getBlockHeightPercent());
        preset.setBlockMarginX(getBlockMarginX());
        preset.setBlockMarginXPercent(getBlockMarginXPercent());
        preset.setBlockMarginY(getBlockMarginY());
        preset.setBlockMarginYPercent(getBlockMarginYPercent());
        preset.setFloatWidth(getFloatWidth());
        preset.setFloatWidthPercent(getFloatWidthPercent());
        preset.setFloatHeight(getFloatHeight());
        preset.setFloatHeightPercent(getFloatHeightPercent());
        preset.setFloatMarginX(getFloatMarginX());
        preset.setFloatMarginXPercent(getFloatMarginXPercent());
        preset.setFloatMarginY(getFloatMarginY());
        preset.setFloatMarginYPercent(getFloatMarginYPercent());
    }

    public LayoutAlignment getAlignment()
    {
        return _alignment;
    }

    public void setAlignment(LayoutAlignment value)
    {
        _alignment = value;
    }

    public LayoutDirection getDirection()
    {
        return _direction;
    }

    public void setDirection(LayoutDirection value)
    {
        _direction = value;
    }

    public LayoutMode getMode()
    {
        return _mode;
    }

    public void setMode(LayoutMode value)
    {
        _mode = value;
    }

    public int getInlineMargin()
    {
        return _inlineMargin;
    }

    public void setInlineMargin(int value)
    {
        _inlineMargin = value;
    }

    public int getBlockWidth()
    {
        return _blockWidth;
    }

    public void setBlockWidth(int value)
    {
        _blockWidth = value;
    }

    public double getBlockWidthPercent()
    {
        return _blockWidthPercent;
    }

    public void setBlockWidthPercent(double value)
    {
        _blockWidthPercent = value;
    }

    public int getBlockHeight()
    {
        return _blockHeight;
    }

    public void setBlockHeight(int value)
    {
        _blockHeight = value;
    }

    public double getBlockHeightPercent()
    {
        return _blockHeightPercent;
    }

    public void setBlockHeightPercent(double value)
    {
        _blockHeightPercent = value;
    }

    public int getBlockMarginX()
    {
        return _blockMarginX;
    }

    public void setBlockMarginX(int value)
    {
        _blockMarginX = value;
    }

    public double getBlockMarginXPercent()
    {
        return _blockMarginXPercent;
    }

    public void setBlockMarginXPercent(double value)
    {
        _blockMarginXPercent = value;
    }

    public int getBlockMarginY()
    {
        return _blockMarginY;
    }

    public void setBlockMarginY(int value)
    {
        _blockMarginY = value;
    }

    public double getBlockMarginYPercent()
    {
        return _blockMarginYPercent;
    }

    public void setBlockMarginYPercent(double value)
    {
        _blockMarginYPercent = value;
    }

    public int getFloatWidth()
    {
        return _floatWidth;
    }

    public void setFloatWidth(int value)
    {
        _floatWidth = value;
    }

    public double getFloatWidthPercent()
    {
        return _floatWidthPercent;
    }

    public void setFloatWidthPercent(double value)
    {
        _floatWidthPercent = value;
    }

    public int getFloatHeight()
    {
        return _floatHeight;
    }

    public void setFloatHeight(int value)
    {
        _floatHeight = value;
    }

    public double getFloatHeightPercent()
    {
        return _floatHeightPercent;
    }

    public void setFloatHeightPercent(double value)
    {
        _floatHeightPercent = value;
    }

    public int getFloatMarginX()
    {
        return _floatMarginX;
    }

    public void setFloatMarginX(int value)
    {
        _floatMarginX = value;
    }

    public double getFloatMarginXPercent()
    {
        return _floatMarginXPercent;
    }

    public void setFloatMarginXPercent(double value)
    {
        _floatMarginXPercent = value;
    }

    public int getFloatMarginY()
    {
        return _floatMarginY;
    }

    public void setFloatMarginY(int value)
    {
        _floatMarginY = value;
    }

    public double getFloatMarginYPercent()
    {
        return _floatMarginYPercent;
    }

    public void setFloatMarginYPercent(double value)
    {
        _floatMarginYPercent = value;
    }
}
