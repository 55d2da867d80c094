package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class AudioDeviceNumberChangedArgs extends DynamicObject
{
    private AudioCaptureProvider _captureProvider;
    private int _deviceNumber;
    private int _lastDeviceNumber;

    public AudioDeviceNumberChangedArgs()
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

    public int getDeviceNumber()
    {
        return _deviceNumber;
    }

    public void setDeviceNumber(int value)
    {
        _deviceNumber = value;
    }

    public int getLastDeviceNumber()
    {
        return _lastDeviceNumber;
    }

    public void setLastDeviceNumber(int value)
    {
        _lastDeviceNumber = value;
    }
}
