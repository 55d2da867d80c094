package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class VideoCaptureUnmutedArgs extends DynamicObject
{
    private VideoCaptureProvider _captureProvider;

    public VideoCaptureUnmutedArgs()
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
