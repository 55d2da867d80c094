package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class DataChannelRenderInitializeArgs extends DynamicObject
{
    public DataChannelRenderInitializeArgs()
    {
    }
}
