package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class VideoFrameCapturedArgs extends DynamicObject
{
    private VideoCaptureProvider _captureProvider;
    private VideoBuffer _buffer;
    private String[] _peerIds;

    public VideoFrameCapturedArgs()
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

    public VideoBuffer getBuffer()
    {
        return _buffer;
    }

    public void setBuffer(VideoBuffer value)
    {
        _buffer = value;
    }

    public String[] getPeerIds()
    {
        return _peerIds;
    }

    public void setPeerIds(String[] value)
    {
        _peerIds = value;
    }
}
