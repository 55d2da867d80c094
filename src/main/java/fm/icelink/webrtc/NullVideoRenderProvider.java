package fm.icelink.webrtc;

/**
 * A video render provider that drops every frame.
 */
public class NullVideoRenderProvider extends VideoRenderProvider
{
    public NullVideoRenderProvider()
    {
    }

    @Override
    public void initialize(VideoRenderInitializeArgs args)
    {
    }

    @Override
    public void render(VideoBuffer buffer)
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public Object getControl()
    {
        return null;
    }
}
