package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class VideoCaptureMutedArgs extends DynamicObject
{
    private VideoCaptureProvider _captureProvider;

    public VideoCaptureMutedArgs()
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
