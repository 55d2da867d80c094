package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class VideoCapturePreviewUnmutedArgs extends DynamicObject
{
    private VideoCaptureProvider _captureProvider;

    public VideoCapturePreviewUnmutedArgs()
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
