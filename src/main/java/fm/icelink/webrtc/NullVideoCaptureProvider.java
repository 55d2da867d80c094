package fm.icelink.webrtc;

/**
 * A video capture provider that captures nothing.
 */
public class NullVideoCaptureProvider extends VideoCaptureProvider
{
    public NullVideoCaptureProvider()
    {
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
        return "Null Video";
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
