package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class VideoCapturePreviewMutedArgs extends DynamicObject
{
    private VideoCaptureProvider _captureProvider;

    public VideoCapturePreviewMutedArgs()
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
