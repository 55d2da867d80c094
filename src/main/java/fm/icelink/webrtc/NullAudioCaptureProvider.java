package fm.icelink.webrtc;

/**
 * A audio capture provider that captures nothing.
 */
public class NullAudioCaptureProvider extends AudioCaptureProvider
{
    public NullAudioCaptureProvider()
    {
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
        return "Null Audio";
    }
}
