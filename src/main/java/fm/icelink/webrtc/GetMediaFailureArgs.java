package fm.icelink.webrtc;

public class GetMediaFailureArgs extends BaseMediaArgs
{
    private Exception _exception;

    public GetMediaFailureArgs()
    {
    }

    public Exception getException()
    {
        return _exception;
    }

    public void setException(Exception value)
    {
        _exception = value;
    }
}
