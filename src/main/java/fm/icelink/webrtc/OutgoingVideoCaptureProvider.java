package fm.icelink.webrtc;

/**
 * A video capture provider fed from outside: each frame added is raised as captured. The
 * distributor feeds it from an incoming video render provider.
 */
public class OutgoingVideoCaptureProvider extends VideoCaptureProvider
{
    public OutgoingVideoCaptureProvider()
    {
    }

    public void addFrame(VideoBuffer buffer)
    {
        raiseFrame(buffer);
    }

    @Override
    public void initialize(VideoCaptureInitializeArgs args)
    {
    }

    @Override
    public boolean start()
    {
        return true;
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public String[] getDeviceNames()
    {
        return new String[0];
    }

    @Override
    public String getLabel()
    {
        return "Outgoing Video";
    }

    @Override
    public int getFrontDeviceNumber()
    {
        return 0;
    }

    @Override
    public int getRearDeviceNumber()
    {
        return 0;
    }

    @Override
    public Object getPreviewControl()
    {
        return null;
    }
}
