package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class AudioFrameCapturedArgs extends DynamicObject
{
    private AudioCaptureProvider _captureProvider;
    private AudioBuffer _buffer;
    private String[] _peerIds;

    public AudioFrameCapturedArgs()
    {
    }

    public AudioCaptureProvider getCaptureProvider()
    {
        return _captureProvider;
    }

    public void setCaptureProvider(AudioCaptureProvider value)
    {
        _captureProvider = value;
    }

    public AudioBuffer getBuffer()
    {
        return _buffer;
    }

    public void setBuffer(AudioBuffer value)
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
