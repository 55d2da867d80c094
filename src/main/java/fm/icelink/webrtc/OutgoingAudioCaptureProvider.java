package fm.icelink.webrtc;

/**
 * A audio capture provider fed from outside: each frame added is raised as captured. The
 * distributor feeds it from an incoming audio render provider.
 */
public class OutgoingAudioCaptureProvider extends NullAudioCaptureProvider
{
    public void addFrame(AudioBuffer buffer)
    {
        raiseFrame(buffer);
    }

    @Override
    public String getLabel()
    {
        return "Outgoing Audio";
    }
}
