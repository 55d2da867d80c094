package fm.icelink.webrtc;

/**
 * A audio render provider that drops every frame.
 */
public class NullAudioRenderProvider extends AudioRenderProvider
{
    public NullAudioRenderProvider()
    {
    }

    @Override
    public void initialize(AudioRenderInitializeArgs args)
    {
    }

    @Override
    public void render(AudioBuffer buffer)
    {
    }

    @Override
    public void destroy()
    {
    }
}
