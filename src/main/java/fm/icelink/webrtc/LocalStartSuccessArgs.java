package fm.icelink.webrtc;

/**
 * Arguments for a successful start of local media.
 */
public class LocalStartSuccessArgs extends BaseMediaArgs
{
    private LocalMediaStream _localStream;

    public LocalStartSuccessArgs()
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

    public String toJson()
    {
        return Serializer.serializeLocalStartSuccessArgs(this);
    }

    public static LocalStartSuccessArgs fromJson(String json)
    {
        return Serializer.deserializeLocalStartSuccessArgs(json);
    }

}
