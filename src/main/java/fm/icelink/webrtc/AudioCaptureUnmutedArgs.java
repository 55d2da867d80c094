package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class AudioCaptureUnmutedArgs extends DynamicObject
{
    private AudioCaptureProvider _captureProvider;

    public AudioCaptureUnmutedArgs()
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
}
