package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class AudioCaptureDisconnectedArgs extends DynamicObject
{
    private AudioCaptureProvider _captureProvider;

    public AudioCaptureDisconnectedArgs()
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
