package fm.icelink.webrtc;

public class GetMediaSuccessArgs extends BaseMediaArgs
{
    private LocalMediaStream _localStream;
    private String _audioDeviceLabel;
    private String _videoDeviceLabel;
    private Object _localVideoControl;

    public GetMediaSuccessArgs()
    {
    }

    public LocalMediaStream getLocalStream()
    {
        return _localStream;
    }

    public void setLocalStream(LocalMediaStream value)
    {
        _localStream = value;
    }

    public String getAudioDeviceLabel()
    {
        return _audioDeviceLabel;
    }

    public void setAudioDeviceLabel(String value)
    {
        _audioDeviceLabel = value;
    }

    public String getVideoDeviceLabel()
    {
        return _videoDeviceLabel;
    }

    public void setVideoDeviceLabel(String value)
    {
        _videoDeviceLabel = value;
    }

    public Object getLocalVideoControl()
    {
        return _localVideoControl;
    }

    public void setLocalVideoControl(Object value)
    {
        _localVideoControl = value;
    }
}
