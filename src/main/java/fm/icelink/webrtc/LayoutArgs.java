package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class LayoutArgs extends DynamicObject
{
    private BaseLayoutManager _layoutManager;
    private Layout _layout;
    private int _layoutWidth;
    private int _layoutHeight;
    private int _remoteCount;

    public LayoutArgs()
    {
    }

    public BaseLayoutManager getLayoutManager()
    {
        return _layoutManager;
    }

    public void setLayoutManager(BaseLayoutManager value)
    {
        _layoutManager = value;
    }

    public Layout getLayout()
    {
        return _layout;
    }

    public void setLayout(Layout value)
    {
        _layout = value;
    }

    public int getLayoutWidth()
    {
        return _layoutWidth;
    }

    public void setLayoutWidth(int value)
    {
        _layoutWidth = value;
    }

    public int getLayoutHeight()
    {
        return _layoutHeight;
    }

    public void setLayoutHeight(int value)
    {
        _layoutHeight = value;
    }

    public int getRemoteCount()
    {
        return _remoteCount;
    }

    public void setRemoteCount(int value)
    {
        _remoteCount = value;
    }
}
