package fm.icelink.webrtc;

/**
 * A video capture provider fed from outside: each frame added is raised as captured. The
 * distributor feeds it from an incoming video render provider.
 */
public class OutgoingVideoCaptureProvider extends NullVideoCaptureProvider
{
    public void addFrame(VideoBuffer buffer)
    {
        raiseFrame(buffer);
    }

    @Override
    public String getLabel()
    {
        return "Outgoing Video";
    }
}
