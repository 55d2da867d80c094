package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class VideoCaptureDisconnectedArgs extends DynamicObject
{
    private VideoCaptureProvider _captureProvider;

    public VideoCaptureDisconnectedArgs()
    {
    }

    public VideoCaptureProvider getCaptureProvider()
    {
        return _captureProvider;
    }

    public void setCaptureProvider(VideoCaptureProvider value)
    {
        _captureProvider = value;
    }
}
