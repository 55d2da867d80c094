package fm.icelink.webrtc;

/**
 * A audio capture provider fed from outside: each frame added is raised as captured. The
 * distributor feeds it from an incoming audio render provider.
 */
public class OutgoingAudioCaptureProvider extends AudioCaptureProvider
{
    public OutgoingAudioCaptureProvider()
    {
    }

    public void addFrame(AudioBuffer buffer)
    {
        raiseFrame(buffer);
    }

    @Override
    public void initialize(AudioCaptureInitializeArgs args)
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
        return "Outgoing Audio";
    }
}
