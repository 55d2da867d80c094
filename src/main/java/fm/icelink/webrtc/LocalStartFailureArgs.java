package fm.icelink.webrtc;

/**
 * Arguments for a failed start of local media.
 */
public class LocalStartFailureArgs extends BaseMediaArgs
{
    private LocalMediaStream _localStream;
    private Exception _exception;

    public LocalStartFailureArgs()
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

    public Exception getException()
    {
        return _exception;
    }

    public void setException(Exception value)
    {
        _exception = value;
    }

    public String toJson()
    {
        return Serializer.serializeLocalStartFailureArgs(this);
    }

    public static LocalStartFailureArgs fromJson(String json)
    {
        return Serializer.deserializeLocalStartFailureArgs(json);
    }

}
