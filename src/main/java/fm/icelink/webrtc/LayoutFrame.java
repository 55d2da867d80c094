package fm.icelink.webrtc;

/**
 * A rectangle of a layout, in pixels from the layout's origin.
 */
public class LayoutFrame
{
    private int _x;
    private int _y;
    private int _width;
    private int _height;

    public LayoutFrame(int x, int y, int width, int height)
    {
        _x = x;
        _y = y;
        _width = width;
        _height = height;
    }

    public int getX()
    {
        return _x;
    }

    public void setX(int value)
    {
        _x = value;
    }

    public int getY()
    {
        return _y;
    }

    public void setY(int value)
    {
        _y = value;
    }

    public int getWidth()
    {
        return _width;
    }

    public void setWidth(int value)
    {
        _width = value;
    }

    public int getHeight()
    {
        return _height;
    }

    public void setHeight(int value)
    {
        _height = value;
    }
}
