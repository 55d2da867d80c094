package fm.icelink.webrtc;

public class GetMediaCompleteArgs extends BaseMediaArgs
{
    public GetMediaCompleteArgs()
    {
    }
}
