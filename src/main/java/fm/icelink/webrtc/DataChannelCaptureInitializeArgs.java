package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class DataChannelCaptureInitializeArgs extends DynamicObject
{
    public DataChannelCaptureInitializeArgs()
    {
    }
}
