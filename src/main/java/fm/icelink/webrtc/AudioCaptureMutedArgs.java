package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class AudioCaptureMutedArgs extends DynamicObject
{
    private AudioCaptureProvider _captureProvider;

    public AudioCaptureMutedArgs()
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
