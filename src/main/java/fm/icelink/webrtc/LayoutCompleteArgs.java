package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class LayoutCompleteArgs extends DynamicObject
{
    private BaseLayoutManager _layoutManager;

    public LayoutCompleteArgs()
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
}
